/*
 * Binds PromotionDetails items to item_ref_code rows with the same view-holder reuse: the holder
 * from the view's tag gives the image and text views, and each call resets text and visibility for
 * the item at that position. Images are fetched through one MultipleImageLoader shared by all rows
 * of this adapter.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.utils.Utils;

import java.util.List;

/**
 * Rows of reference-code promotions: optional image, name and description. Rows hold nothing
 * focusable, so the list's item click (code input) gets the taps.
 */
public class RefCodeAdapter extends ArrayAdapter<PromotionDetails> {
    private LayoutInflater layoutInflater;
    private MultipleImageLoader multipleImageLoader;

    public RefCodeAdapter(Context context, List<PromotionDetails> promotionDetailsList) {
        super(context, 0, promotionDetailsList);
        layoutInflater = LayoutInflater.from(context);
        multipleImageLoader = new MultipleImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_ref_code, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.refCodeImage);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.refCodeName);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.refCodeDes);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        PromotionDetails promotionDetails = getItem(position);
        viewHolder.tvName.setText(promotionDetails.name);
        // A missing promotionDescription gives a null description instead of a
        // NullPointerException; Utils.isEmpty then decides whether the view shows.
        String description = promotionDetails.promotionDescription == null
                ? null : promotionDetails.promotionDescription.text;
        viewHolder.tvDescription.setText(description);
        // Visibility is set in both cases because a recycled row may still carry the previous
        // item's hidden or shown state.
        viewHolder.tvDescription.setVisibility(Utils.isEmpty(description) ? View.GONE : View.VISIBLE);
        if (Utils.isEmpty(promotionDetails.image)) {
            viewHolder.ivImage.setVisibility(View.GONE);
        } else {
            // Made visible before loading, since this reused row view may have been hidden for an
            // earlier item without an image.
            viewHolder.ivImage.setVisibility(View.VISIBLE);
            multipleImageLoader.DisplayImage(promotionDetails.image, viewHolder.ivImage);
        }
        return convertView;
    }

    static class ViewHolderItem {
        ImageView ivImage;
        TextView tvName;
        TextView tvDescription;
    }
}
