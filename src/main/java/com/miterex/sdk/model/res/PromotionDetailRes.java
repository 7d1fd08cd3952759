/*
 * Turns a promotion-detail response into a list of PromotionDetails by parsing the raw JSON string
 * again and walking its top-level "result" array. For each entry it copies id, name and image,
 * then builds a PromotionCondition from only the first element of a non-empty "condition" array.
 * That condition carries share and install parameters and, for ids starting with "lucky_round", a
 * LuckyWheel with its gift list. An optional "description" object becomes a PromotionDescription
 * with text and image strings. The raw array is kept as parsed and returned by
 * getPromotionListJsonArr.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.model.local.promotion.FbConditionParam;
import com.miterex.sdk.model.local.promotion.LuckyItemRes;
import com.miterex.sdk.model.local.promotion.LuckyWheel;
import com.miterex.sdk.model.local.promotion.PromotionCondition;
import com.miterex.sdk.model.local.promotion.PromotionDescription;
import com.miterex.sdk.model.local.promotion.PromotionDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDetailRes extends MiteRexRes
{
	/**
	 * Created empty before the success check, so a failed response yields an empty list rather
	 * than null.
	 */
	private List<PromotionDetails> promotionList;
	/**
	 * Stays null when the response is not successful.
	 */
	private JSONArray promotionListJsonArr;

	public PromotionDetailRes(String jsonString) throws JSONException
	{
		super(jsonString);
		promotionList = new ArrayList<PromotionDetails>();
		if(isSuccess())
		{
			// The top-level "result" array is taken from a fresh parse of the whole string, not
			// from the inherited result object.
			JSONObject data = new JSONObject(jsonString);
			promotionListJsonArr = data.optJSONArray("result");
			// Entries are added in array order, one PromotionDetails per element.
			int size = promotionListJsonArr.length();
			for(int i = 0; i < size; i++)
			{
				JSONObject jsonObject = promotionListJsonArr.optJSONObject(i);
				PromotionDetails promotion = new PromotionDetails();
				promotion.id = jsonObject.optString("id");
				promotion.name = jsonObject.optString("name");
				promotion.image = jsonObject.optString("image");
				// All three checks guard the read of element 0: a missing key, a non-array value
				// or an empty array each leave promotionCondition unassigned.
				if(jsonObject.has("condition") && jsonObject.get("condition") instanceof JSONArray && jsonObject.optJSONArray("condition").length() > 0)
				{
					// Only the first condition is used; any further elements are ignored.
					JSONObject jsonCondition  = jsonObject.optJSONArray("condition").optJSONObject(0);
					LuckyWheel luckyWheel = null;
					// The wheel exists only for ids with the "lucky_round" prefix; for every other
					// promotion luckyWheel stays null, luckyRoundCount is skipped and any parsed
					// gift list is discarded.
					if(promotion.id != null && promotion.id.startsWith("lucky_round"))
					{
						luckyWheel = new LuckyWheel();
						luckyWheel.background = jsonCondition.optString("image");
						luckyWheel.status = jsonCondition.optInt("status");
					}
					// Created even when "params" is absent, so every PromotionCondition built here
					// has a non-null fbConditionParam.
					FbConditionParam conditionParams = new FbConditionParam();
					// The instanceof check means a "params" value that is a string or an array is
					// ignored rather than read.
					if(jsonCondition.has("params") && jsonCondition.get("params") instanceof JSONObject)
					{
						JSONObject paramObject = jsonCondition.optJSONObject("params");
						if(paramObject != null)
						{
							if(paramObject.has("luckyRoundCount") && luckyWheel != null)
							{
								luckyWheel.luckyRoundCount = paramObject.optInt("luckyRoundCount");
							}
							if(paramObject.has("link"))
							{
								conditionParams.link = paramObject.optString("link");
							}
							if(paramObject.has("invite_title"))
							{
								conditionParams.inviteTitle = paramObject.optString("invite_title");
							}
							if(paramObject.has("invite_message"))
							{
								conditionParams.inviteMessage = paramObject.optString("invite_message");
							}
							if(paramObject.has("share_title"))
							{
								conditionParams.shareTitle = paramObject.optString("share_title");
							}
							if(paramObject.has("APKLink"))
							{
								conditionParams.APKLink = paramObject.optString("APKLink");
							}
							if(paramObject.has("utmSource"))
							{
								conditionParams.utmSource = paramObject.optString("utmSource");
							}
							if(paramObject.has("gameId"))
							{
								conditionParams.gameId = paramObject.optString("gameId");
							}
							if(paramObject.has("appIdAndroid"))
							{
								conditionParams.appIdAndroid = paramObject.optString("appIdAndroid");
							}
							if(paramObject.has("GPId"))
							{
								conditionParams.GPId = paramObject.optString("GPId");
							}
							// optInt yields 0 when the value cannot be read as a number, for both
							// "hot" and "new".
							if(paramObject.has("hot"))
							{
								conditionParams.isHot = paramObject.optInt("hot");
							}
							if(paramObject.has("new"))
							{
								conditionParams.isNew = paramObject.optInt("new");
							}
							// Gift entries are mapped in array order into LuckyItemRes objects
							// holding id, image, name and description.
							if(paramObject.has("listGift") && paramObject.get("listGift") instanceof JSONArray)
							{
								List<LuckyItemRes> luckyItemResList = new ArrayList<LuckyItemRes>();
								JSONArray jsonArray = paramObject.optJSONArray("listGift");
								int sizeGiftList = jsonArray.length();
								for(int g = 0; g < sizeGiftList; g++)
								{
									JSONObject giftData = jsonArray.optJSONObject(g);
									LuckyItemRes luckyItemRes = new LuckyItemRes();
									luckyItemRes.id = giftData.optString("id");
									luckyItemRes.image = giftData.optString("image");
									luckyItemRes.name = giftData.optString("name");
									luckyItemRes.description = giftData.optString("description");
									luckyItemResList.add(luckyItemRes);
								}
								// The wheel is attached to conditionParams only here, so a
								// lucky_round promotion without a "listGift" array gets no
								// luckyWheel even though its image, status and count were read.
								if(luckyWheel != null)
								{
									luckyWheel.luckyItemResList = luckyItemResList;
									conditionParams.luckyWheel = luckyWheel;
								}
							}
						}
					}
					// Id, handler and status come from the first condition element itself, not
					// from its params.
					PromotionCondition promotionCondition = new PromotionCondition();
					promotionCondition.fbConditionParam = conditionParams;
					promotionCondition.id = jsonCondition.optString("id");
					promotionCondition.handler = jsonCondition.optString("handler");
					promotionCondition.status = jsonCondition.optInt("status");
					promotion.promotionCondition = promotionCondition;
				}
				// A description that is a plain string rather than an object is skipped, leaving
				// promotionDescription unassigned.
				if(jsonObject.has("description") && jsonObject.get("description") instanceof JSONObject)
				{
					JSONObject jsonDescription = jsonObject.optJSONObject("description");
					PromotionDescription promotionDescription = new PromotionDescription();
					promotionDescription.text = jsonDescription.optString("text");
					// imageList is set only when "image" is an array; each element is taken with
					// optString, so non-string elements are stored in their string form.
					if(jsonDescription.has("image") && jsonDescription.get("image") instanceof JSONArray)
					{
						List<String> arrImages = new ArrayList<String>();
						JSONArray arrImagesJson = jsonDescription.optJSONArray("image");
						for(int j = 0; j < arrImagesJson.length(); j++)
						{
							arrImages.add(arrImagesJson.optString(j));
						}
						promotionDescription.imageList = arrImages;
					}
					promotion.promotionDescription = promotionDescription;
				}
				// Every entry is added, including one with no condition or description.
				promotionList.add(promotion);
			}
		}
	}


	public List<PromotionDetails> getPromotionList()
	{
		return promotionList;
	}

	public JSONArray getPromotionListJsonArr()
	{
		return promotionListJsonArr;
	}
}
