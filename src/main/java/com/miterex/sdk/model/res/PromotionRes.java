/*
 * Parses a promotion list response from a fresh parse of the raw JSON string. A single handler is
 * taken from the first element of the top-level "promotionCondition" array. It is copied onto each
 * PromotionListItem built from the top-level "result" array, together with that item's id, name,
 * image, last value and description text.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.PromotionDescription;
import com.miterex.sdk.model.local.promotion.PromotionListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionRes extends MiteRexRes
{
	private List<PromotionListItem> promotionListItemList;
	private JSONArray listPromotion;
	/**
	 * Null when "promotionCondition" is missing, not an array or empty; when its first element
	 * lacks a "handler" key, optString sets it to an empty string.
	 */
	private String handler;

	public PromotionRes(String jsonString) throws JSONException
	{
		super(jsonString);
		promotionListItemList = new ArrayList<PromotionListItem>();
		if(isSuccess())
		{
			JSONObject data = new JSONObject(jsonString);
			if(data.has("promotionCondition") && data.get("promotionCondition") instanceof JSONArray)
			{
				// An empty "promotionCondition" array leaves handler null.
				JSONObject jsonCondition  = data.optJSONArray("promotionCondition").optJSONObject(0);
				if (jsonCondition != null) handler = jsonCondition.optString("handler");
			}
			listPromotion = data.optJSONArray("result");
			int size = listPromotion.length();
			for(int i = 0; i < size; i++)
			{
				JSONObject jsonObject = listPromotion.optJSONObject(i);
				PromotionListItem promotionListItem = new PromotionListItem();
				promotionListItem.id = jsonObject.optString("id");
				promotionListItem.name = jsonObject.optString("name");
				promotionListItem.image = jsonObject.optString("image");
				promotionListItem.last = jsonObject.optInt("last");
				// Items from one response all share the same handler string, so the per-item value
				// never differs within one response.
				promotionListItem.handler = handler;
				if(jsonObject.has("description") && jsonObject.get("description") instanceof JSONObject)
				{
					JSONObject jsonDescription = jsonObject.optJSONObject("description");
					PromotionDescription promotionDescription = new PromotionDescription();
					promotionDescription.text = jsonDescription.optString("text");
					promotionListItem.promotionDescription = promotionDescription;
				}
				promotionListItemList.add(promotionListItem);
			}
		}
	}


	public List<PromotionListItem> getPromotionListItemList()
	{
		return promotionListItemList;
	}

	public String getHandler()
	{
		return handler;
	}
}
