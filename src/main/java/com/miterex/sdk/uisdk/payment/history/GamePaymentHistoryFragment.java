/*
 * Shows the signed-in user's game payment transactions in a list that grows by pages of 40 rows as
 * the user scrolls. onViewCreated attaches an EndlessScrollListener; its bottom callback reaches
 * call, which requests another page only while the stored page number is positive. Each successful
 * response stores the server's next page number, appends its rows to one shared list and refreshes
 * a single adapter, while an empty result shows the status text instead. The footer view stays
 * under the list until an empty page, the end of paging or a failed request removes it.
 */
package com.miterex.sdk.uisdk.payment.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.payment.PaymentTransaction;
import com.miterex.sdk.model.req.GamePaymentHistoryReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.uisdk.adapter.GameTransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class GamePaymentHistoryFragment extends BaseFragment implements EndlessScrollListener.BottomListener {

    private View footerView;
    private ListView listView;
    private TextView tvStatus;

    /**
     * Page to request next. It starts at 1 and is replaced by the server's next page after each
     * successful load; zero or less ends paging.
     */
    private int page = 1;
    private int limit = 40;

    /**
     * The adapter is built over this same list, so rows from every page are appended here and
     * never replaced.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private GameTransactionAdapter adapter;

    public GamePaymentHistoryFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new GamePaymentHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_payment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.game_payment_history));

        // Kept in a field so removeFooter later detaches the very view that was added.
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.layout_footer, listView, false);

        listView = (ListView) view.findViewById(R.id.listView);
        tvStatus = (TextView) view.findViewById(R.id.status);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        listView.addFooterView(footerView);

        displayTransactionList();
    }

    private void displayTransactionList() {
        // Asks for the "transaction" history at the current page and limit with the cached token;
        // the first call asks for page 1 with 40 rows.
        GamePaymentHistoryReq req = new GamePaymentHistoryReq(CacheUtils.getMytoken(), "transaction", page, limit);
        RequestAsyncTask gamePaymentHistory = new RequestAsyncTask<>(getHostActivity(), GamePaymentHistoryRes.class,
               new RequestAsyncTask.OnRequestResponse<GamePaymentHistoryRes>() {
            @Override
            public void onSuccess(GamePaymentHistoryRes gamePaymentHistoryRes) {
                // Only a non-null response whose list is empty takes this branch, which shows the
                // status text and drops the footer so no further loading is suggested.
                if (gamePaymentHistoryRes != null && gamePaymentHistoryRes.getPaymentTransactionList() != null && gamePaymentHistoryRes.getPaymentTransactionList().size() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                    removeFooter();
                } else {
                    tvStatus.setVisibility(View.GONE);
                    // Example: page 1 returns 40 rows with next page 2, so the next bottom scroll
                    // asks for page 2 and the list then holds up to 80 rows.
                    page = gamePaymentHistoryRes.getNextPage();
                    MiteRexSDKDebug.logMessage("page = " + page);
                    paymentTransactionList.addAll(gamePaymentHistoryRes.getPaymentTransactionList());
                    // One adapter over the whole accumulated list, so earlier rows stay visible;
                    // later pages only notify it, so the list keeps its scroll position.
                    if (adapter == null) {
                        adapter = new GameTransactionAdapter(getHostActivity(), paymentTransactionList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // A failed page removes the footer before the shared error handling runs.
                removeFooter();
                handleCommonErrorRequest(errorRes);
            }
        });
        // Paging requests run without the task's own loading display.
        gamePaymentHistory.setShowLoading(false);
        gamePaymentHistory.execute(req);
    }

    private void removeFooter() {
        // The removal is posted through the host activity's handler, so it runs as a later message
        // rather than inside the request callback; the null check covers a footer that was never
        // inflated.
        getHostActivity().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (footerView != null)
                    listView.removeFooterView(footerView);
            }
        });

    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void call(int nextPage) {
        MiteRexSDKDebug.logMessage(String.valueOf(page));
        // Decides on the page stored from the last response rather than the argument; zero or less
        // removes the footer instead of sending another request.
        if (page > 0) {
            displayTransactionList();
        } else {
            removeFooter();
        }
    }
}
