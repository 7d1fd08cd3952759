/*
 * Binds each PromotionDetails to an item_promotion row: a banner image always, plus name and
 * description text only when the item has a description object. Each inflated row keeps its
 * looked-up views in a ViewHolderItem tag, so recycled rows skip the lookups. Every bind resets
 * visibility and text, so nothing from an earlier item survives on a reused row. One
 * MultipleImageLoader per adapter serves every row.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.Utils;

import java.util.List;

public class ComonPromotionAdapter extends ArrayAdapter<PromotionDetails> {
	private LayoutInflater layoutInflater;
	/**
	 * Created once in the constructor and shared by all rows of this adapter.
	 */
	private MultipleImageLoader multipleImageLoader;

	public ComonPromotionAdapter(Context context,
			List<PromotionDetails> promotionDetailsList) {
		super(context, 0, promotionDetailsList);
		layoutInflater = LayoutInflater.from(context);
		multipleImageLoader = new MultipleImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder = null;
		// A null convertView means no row is free to recycle, so one is inflated with attachToRoot
		// false, leaving the ListView to attach it.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_promotion,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivPromotion = (ImageView) convertView
					.findViewById(R.id.bannerPromotion);
			viewHolder.tvPromotionName = (MMTextView) convertView
					.findViewById(R.id.promotionName);
			viewHolder.tvPromotionDes = (MMTextView) convertView
					.findViewById(R.id.promotionDes);
			viewHolder.llPromotionInfo = (LinearLayout) convertView
					.findViewById(R.id.promotionInfo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// getItem reads the constructor's list; a null entry throws at the field access below.
		PromotionDetails promotionDetails = getItem(position);
		
		// A null description hides the name, description and info block; the else branch shows
		// them again, since a recycled row may have been hidden for another item.
		if (promotionDetails.promotionDescription==null) {
			viewHolder.tvPromotionName.setVisibility(View.GONE);
			viewHolder.tvPromotionDes.setVisibility(View.GONE);
			viewHolder.llPromotionInfo.setVisibility(View.GONE);
		} else {
			viewHolder.tvPromotionName.setVisibility(View.VISIBLE);
			viewHolder.tvPromotionDes.setVisibility(View.VISIBLE);
			viewHolder.llPromotionInfo.setVisibility(View.VISIBLE);
			// Empty names or texts clear the text a recycled row kept from another item.
			if (!Utils.isEmpty(promotionDetails.name)) {
				viewHolder.tvPromotionName.setText(promotionDetails.name);
			} else {
				viewHolder.tvPromotionName.setText("");
			}
			if (!Utils.isEmpty(promotionDetails.promotionDescription.text)) {
				viewHolder.tvPromotionDes
						.setText(promotionDetails.promotionDescription.text);
			} else {
				viewHolder.tvPromotionDes.setText("");
			}
		}

		// The corner value is set on the shared loader right before each request. The image is
		// loaded whether or not the text block was hidden, so banner-only rows still show it.
		multipleImageLoader.setCorner(5);
		multipleImageLoader.DisplayImage(promotionDetails.image,
				viewHolder.ivPromotion);
		return convertView;
	}

	/**
	 * Caches a row's child views in its tag so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolderItem {
		public ImageView ivPromotion;
		public MMTextView tvPromotionName;
		public MMTextView tvPromotionDes;
		public LinearLayout llPromotionInfo;
	}
}
