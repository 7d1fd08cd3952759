/*
 * Binds a list of PromotionHistory items to list rows. ArrayAdapter holds the list and getItem,
 * while getView inflates item_promotion_history only when no row view is handed in for reuse. A
 * ViewHolderItem stored in the view's tag keeps the four TextViews, so a recycled row skips the
 * findViewById lookups.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.local.promotion.PromotionHistory;

import java.util.List;

/**
 * Rows of received promotion gifts: promotion name, date, gift value and its detail.
 */
public class PromotionHistoryAdapter extends ArrayAdapter<PromotionHistory> {
    private LayoutInflater layoutInflater;

    public PromotionHistoryAdapter(Context context, List<PromotionHistory> promotionHistoryList) {
        // The 0 layout resource is never inflated by ArrayAdapter, because getView is overridden
        // and inflates its own layout.
        super(context, 0, promotionHistoryList);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder;
        // A null convertView means no recycled row is available, so a new row and holder are
        // built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_promotion_history, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.tvPromotionName = (TextView) convertView.findViewById(R.id.promotionName);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.date);
            viewHolder.tvGiftValue = (TextView) convertView.findViewById(R.id.giftValue);
            viewHolder.tvGiftValueDetail = (TextView) convertView.findViewById(R.id.giftValueDetail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }
        // setText (not setMyanmarText) so a recycled row never keeps another row's text.
        PromotionHistory promotionHistory = getItem(position);
        viewHolder.tvPromotionName.setText(promotionHistory.promotionName);
        viewHolder.tvDate.setText(promotionHistory.date);
        viewHolder.tvGiftValue.setText(promotionHistory.giftValue);
        viewHolder.tvGiftValueDetail.setText(promotionHistory.giftValueDetail);
        return convertView;
    }

    /**
     * Static, so each holder keeps no reference to the adapter, only to the four views of its row.
     */
    static class ViewHolderItem {
        TextView tvPromotionName;
        TextView tvDate;
        TextView tvGiftValue;
        TextView tvGiftValueDetail;
    }
}
