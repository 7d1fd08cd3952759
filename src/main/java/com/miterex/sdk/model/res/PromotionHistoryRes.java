/*
 * Parses one page of promotion history: when isSuccess() is true and the inherited result holds a
 * "data" array, it reads nextPage and maps each qualifying entry to a PromotionHistory in array
 * order.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.PromotionHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHistoryRes extends MiteRexRes
{
	/**
	 * Initialised before any check, so callers get an empty list rather than null on failure.
	 */
	private List<PromotionHistory> promotionHistoryList;
	/**
	 * Stays 0 when the key is absent or the response failed.
	 */
	private int nextPage;

	public PromotionHistoryRes(String jsonString) throws JSONException
	{
		super(jsonString);
		promotionHistoryList = new ArrayList<PromotionHistory>();
		if(isSuccess() && result.has("data") && result.get("data") instanceof JSONArray)
		{
			if(result.has("nextPage"))
			{
				nextPage = result.optInt("nextPage");
			}
			JSONArray data = result.optJSONArray("data");
			int size = data.length();
			for(int i = 0; i < size; i++)
			{
				JSONObject dataItem = data.optJSONObject(i);
				// Entries lacking either "promotionName" or "date" are skipped; the other three
				// fields are optional and become empty strings through optString.
				if(dataItem.has("promotionName") && dataItem.has("date"))
				{
					PromotionHistory promotionHistory = new PromotionHistory();
					promotionHistory.date = dataItem.optString("date");
					promotionHistory.promotionId = dataItem.optString("promotionId");
					promotionHistory.promotionName = dataItem.optString("promotionName");
					promotionHistory.giftValue = dataItem.optString("giftValue");
					promotionHistory.giftValueDetail = dataItem.optString("giftValueDetail");
					promotionHistoryList.add(promotionHistory);
				}
			}
		}
	}

	public List<PromotionHistory> getPromotionHistoryList()
	{
		return promotionHistoryList;
	}

	public int getNextPage()
	{
		return nextPage;
	}
}
