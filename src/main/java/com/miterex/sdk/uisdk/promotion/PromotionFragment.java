/*
 * Loads the signed-in user's promotions from the server and shows them as a list of rows, each
 * with a banner, a name and a description. A load runs once the views are bound and again on each
 * pull-to-refresh. A successful load replaces the shared list field and installs a new adapter,
 * and that adapter reads the field for its count, its items and its rows. Tapping a row whose last
 * value is zero opens the detail screen with that row's id and name. An empty result shows a
 * status text that asks the user to pull to refresh.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.promotion.PromotionListItem;
import com.miterex.sdk.model.req.PromotionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromotionFragment extends BaseFragment {
    private ListView lvPromotion;
    private TextView tvEventStatus;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared by the adapter and the click handler. Each successful load replaces it
     * with a new list rather than changing it in place, so row positions index the list from the
     * latest load.
     */
    private List<PromotionListItem> promotionListItemList = new ArrayList<>();

    public static PromotionFragment newInstance() {
        return new PromotionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.events));
        tvEventStatus = (TextView) view.findViewById(R.id.event_status);
        lvPromotion = (ListView) view.findViewById(R.id.listPromotion);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh sends the same request again; the success and error callbacks both stop
        // the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPromotionList();
            }
        });

        lvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PromotionListItem promotionListItem = promotionListItemList.get(position);
                if (promotionListItem != null) {
                    // A last value of 0 opens the detail screen. Any other value falls through to
                    // the handler check below, which does nothing.
                    if (promotionListItem.last == 0 ) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PROMOTION_ID", promotionListItemList.get(position).id);
                            bundle.putString("PROMOTION_NAME", promotionListItemList.get(position).name);
                            getHostActivity().setView(PromotionDetailFragment.newInstance(), true, bundle);
                    } else {
                        if (!Utils.isEmpty(promotionListItem.handler) && promotionListItem.handler.startsWith("facebook") && promotionListItem.last > 0) {
                            // facebook handlers get no action here
                        }
                    }
                }
            }
        });

        // The first load is started only here, after the views are found, because its callbacks
        // use swipeRefreshLayout, tvEventStatus and lvPromotion.
        getPromotionList();
    }

    private void getPromotionList() {
        // The request carries the cached token; RequestAsyncTask reports the parsed PromotionRes
        // to onSuccess, or an ErrorRes to onError.
        PromotionReq req = new PromotionReq(CacheUtils.getMytoken());
        new RequestAsyncTask<PromotionRes>(getHostActivity(), PromotionRes.class, new RequestAsyncTask.OnRequestResponse<PromotionRes>() {
            @Override
            public void onSuccess(PromotionRes promotionRes) {
                swipeRefreshLayout.setRefreshing(false);
                promotionListItemList = promotionRes.getPromotionListItemList();
                // Only a non-null list of size 0 shows the status text. A null or non-empty list
                // hides the text and goes to the else branch.
                if (promotionListItemList != null && promotionListItemList.size() == 0) {//is empty list of promotion
                    tvEventStatus.setVisibility(View.VISIBLE);
                    tvEventStatus.setText(getString(R.string.no_events) + "\n" + getString(R.string.pull_to_refresh));
                    // The list shown from an earlier load is emptied too.
                    lvPromotion.setAdapter(new PromotionAdapter());
                } else {
                    tvEventStatus.setVisibility(View.GONE);
                    // A new adapter is set on each load instead of notifying the old one, because
                    // the field now points to a different list object.
                    PromotionAdapter adapter = new PromotionAdapter();
                    lvPromotion.setAdapter(adapter);
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // On error the previous list and adapter stay as they were; only the spinner is
                // stopped.
                handleCommonErrorRequest(errorRes);
                swipeRefreshLayout.setRefreshing(false);
            }
        }).execute(req);
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Every method reads the outer promotionListItemList on each call, so the adapter always shows
     * the list currently held in the field.
     */
    public class PromotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return promotionListItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return promotionListItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; a row is inflated with the base class's
            // mInflater only when convertView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_promotion, parent, false);
            }

            ImageView ivPromotion = (ImageView) convertView.findViewById(R.id.bannerPromotion);
            TextView tvPromotionName = (TextView) convertView.findViewById(R.id.promotionName);
            TextView tvPromotionDes = (TextView) convertView.findViewById(R.id.promotionDes);
            LinearLayout llPromotionInfo = (LinearLayout) convertView.findViewById(R.id.promotionInfo);
            PromotionListItem promotionListItem = promotionListItemList.get(position);
            // A row without a description object hides the name, the description and the info
            // block, which leaves just the banner.
            if (promotionListItem.promotionDescription == null) {
                tvPromotionName.setVisibility(View.GONE);
                tvPromotionDes.setVisibility(View.GONE);
                llPromotionInfo.setVisibility(View.GONE);
            } else {
                // Views are recycled, so a row hidden or filled for an earlier item is shown and
                // cleared here.
                tvPromotionName.setVisibility(View.VISIBLE);
                tvPromotionDes.setVisibility(View.VISIBLE);
                llPromotionInfo.setVisibility(View.VISIBLE);
                if (!Utils.isEmpty(promotionListItem.name)) {
                    tvPromotionName.setText(promotionListItem.name);
                } else {
                    tvPromotionName.setText("");
                }
                if (!Utils.isEmpty(promotionListItem.promotionDescription.text)) {
                    tvPromotionDes.setText(promotionListItem.promotionDescription.text);
                } else {
                    tvPromotionDes.setText("");
                }
            }
            // The corner radius is set again before each image display, and the banner loads for
            // every row whether or not it has a description.
            multipleImageLoader.setCorner(5);
            multipleImageLoader.DisplayImage(promotionListItemList.get(position).image, ivPromotion);
            return convertView;
        }
    }
}
