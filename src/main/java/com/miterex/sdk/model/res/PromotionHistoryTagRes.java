/*
 * Parses a list of promotion history tags by parsing the raw JSON string again and walking its
 * top-level "result" array, keeping only entries that have both an id and a name.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.PromotionHistoryTag;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHistoryTagRes extends MiteRexRes
{
	private List<PromotionHistoryTag> promotionHistoryTagList;

	public PromotionHistoryTagRes(String jsonString) throws JSONException
	{
		super(jsonString);
		// Created up front so a failed response or a non-array "result" yields an empty list,
		// never null.
		promotionHistoryTagList = new ArrayList<PromotionHistoryTag>();
		if(isSuccess())
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("result") && jsonObject.get("result") instanceof JSONArray)
			{
				JSONArray data = jsonObject.optJSONArray("result");
				int size = data.length();
				for(int i = 0; i < size; i++)
				{
					JSONObject dataItem = data.optJSONObject(i);
					// Entries missing either key are dropped without notice, so the list can be
					// shorter than the array.
					if(dataItem.has("id") && dataItem.has("name"))
					{
						PromotionHistoryTag promotionHistoryTag = new PromotionHistoryTag();
						promotionHistoryTag.id = dataItem.optString("id");
						promotionHistoryTag.name = dataItem.optString("name");
						promotionHistoryTagList.add(promotionHistoryTag);
					}
				}
			}
		}
	}

	public List<PromotionHistoryTag> getPromotionHistoryTagList()
	{
		return promotionHistoryTagList;
	}
}
