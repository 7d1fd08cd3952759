/*
 * Loads and shows a paged list of history entries for one promotion id. The id arrives in the
 * fragment arguments; when the view is created, paging is reset and page 1 is requested. The first
 * non-empty batch creates the adapter and adds a footer; later batches append to the same list.
 * EndlessScrollListener calls call() when the list reaches the bottom; the next page number comes
 * from the server, and a value of zero or less ends paging by removing the footer.
 */
package com.miterex.sdk.uisdk.promotion.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.PromotionHistoryReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionHistoryRes;
import com.miterex.sdk.uisdk.adapter.PromotionHistoryAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromotionHistoryList extends BaseFragment implements EndlessScrollListener.BottomListener {

    /**
     * Argument key under which PromotionHistory passes the tag id to this page.
     */
    public static final String PROMOTION_ID = "PROMOTION_ID";

    private List<com.miterex.sdk.model.local.promotion.PromotionHistory> promotionHistoryList = new ArrayList<>();
    private ListView listView;
    private PromotionHistoryAdapter adapter;
    /**
     * Page to request next; it starts at 1 and is replaced by the server's next page after each
     * success, and call() treats a value of zero or less as no more pages.
     */
    private int currentPage = 1;
    /**
     * Number of rows asked for in each request.
     */
    private int limit = 40;
    private View footerView;
    private TextView tvDataStatus;
    private String promotionId;

    public static Fragment newInstance() {
        return new PromotionHistoryList();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promotionId = getArguments().getString(PROMOTION_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_history_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDataStatus = (TextView) view.findViewById(R.id.dataStatus);
        listView = (ListView) view.findViewById(R.id.listViewGiftCode);

        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.layout_footer, listView, false);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        // Clearing the entries and resetting the page makes a rebuilt view load from page 1 again,
        // and makes showPromotionListHistory take its first-batch branch.
        promotionHistoryList.clear();
        currentPage = 1;

        // With an empty id no request is made, and the status text keeps whatever the layout sets.
        if (!Utils.isEmpty(promotionId)) {
            displayPromotionHistory(promotionId);
        }
    }

    private void displayPromotionHistory(String promotionId) {
        // "Loading..." appears only for the first page; later pages load under the footer without
        // touching the status text.
        if (currentPage == 1) {
            tvDataStatus.setVisibility(View.VISIBLE);
            tvDataStatus.setText("Loading...");
        }

        PromotionHistoryReq promotionHistoryReq = new PromotionHistoryReq(CacheUtils.getMytoken(), promotionId, currentPage, limit);
        RequestAsyncTask requestPromotionList = new RequestAsyncTask<>(getHostActivity(), PromotionHistoryRes.class, new RequestAsyncTask.OnRequestResponse<PromotionHistoryRes>() {
            @Override
            public void onSuccess(PromotionHistoryRes promotionHistoryRes) {
                // The server's next page drives the following scroll load; for example, if it
                // returns 2, the next call() requests page 2 with the same limit of 40.
                currentPage = promotionHistoryRes.getNextPage();
                showPromotionListHistory(promotionHistoryRes);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        });
        // The request's own loading display is turned off; this screen shows progress through
        // tvDataStatus and the footer instead.
        requestPromotionList.setShowLoading(false);
        requestPromotionList.execute(promotionHistoryReq);
    }

    private void showPromotionListHistory(PromotionHistoryRes promotionHistoryRes) {
        // A null or empty batch shows "Empty !" and removes the footer, whether it is the first
        // page or a later one.
        if (promotionHistoryRes == null || (promotionHistoryRes != null && promotionHistoryRes.getPromotionHistoryList().size() == 0)) {
            tvDataStatus.setVisibility(View.VISIBLE);
            tvDataStatus.setText("Empty !");
            listView.removeFooterView(footerView);
            return;
        }

        tvDataStatus.setVisibility(View.INVISIBLE);

        // An empty list means this is the first batch, so the footer is added before setAdapter,
        // which older ListView versions require.
        if (promotionHistoryList.size() == 0) {
            promotionHistoryList.addAll(promotionHistoryRes.getPromotionHistoryList());
            adapter = new PromotionHistoryAdapter(getHostActivity(), promotionHistoryList);
            listView.addFooterView(footerView);
            listView.setAdapter(adapter);
        } else {
            // paging
            promotionHistoryList.addAll(promotionHistoryRes.getPromotionHistoryList());
            // Later batches go into the same list instance the adapter holds, so notifying it is
            // enough to show them.
            if(adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPress() {

    }

    /**
     * The page argument is ignored; only currentPage decides whether to stop or load more.
     */
    @Override
    public void call(int page) {
        if (currentPage <= 0) {
            // The footer removal is posted to the handler rather than run inside the scroll
            // callback itself.
            getHostActivity().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.removeFooterView(footerView);
                }
            });
        } else {
            displayPromotionHistory(promotionId);
        }
    }
}
