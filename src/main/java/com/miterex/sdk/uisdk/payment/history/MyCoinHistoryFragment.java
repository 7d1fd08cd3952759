/*
 * Shows the user's wallet coin balance above a paged list of wallet transactions. onViewCreated
 * sets up the footer and EndlessScrollListener, then starts two independent requests: one for the
 * remaining coin balance and one for the first page of "wallet" history, and their callbacks may
 * arrive in either order. Paging stores the server's next page number after each response, appends
 * rows to one list behind a single adapter, and call fetches more only while that number is
 * positive. The footer stays until an empty page, the end of paging or a failed history request
 * removes it.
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
import com.miterex.sdk.model.req.PaymentWalletRemainCoinReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.GamePaymentHistoryRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.adapter.MyCoinTransactionAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.helper.EndlessScrollListener;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCoinHistoryFragment extends BaseFragment implements EndlessScrollListener.BottomListener {

    private View footerView;
    private ListView listView;
    private TextView tvStatus;
    private MMTextView tvBalance;

    /**
     * Next page to request, starting at 1; after each load it holds the server's next page, and
     * zero or less ends paging.
     */
    private int page = 1;
    private int limit = 40;
    /**
     * Rows of all loaded pages in order; the adapter reads this same list, so it is only ever
     * appended to.
     */
    private List<PaymentTransaction> paymentTransactionList = new ArrayList<>();
    private MyCoinTransactionAdapter adapter;

    public MyCoinHistoryFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new MyCoinHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mycoin_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.miterex_wallet));

        // Kept in a field so removeFooter detaches the same view that was added to the list.
        footerView = getHostActivity().getLayoutInflater().inflate(R.layout.layout_footer, listView, false);

        tvBalance = (MMTextView) view.findViewById(R.id.balance);

        listView = (ListView) view.findViewById(R.id.listView);
        tvStatus = (TextView) view.findViewById(R.id.status);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener();
        endlessScrollListener.setCheckBottomListener(this);
        listView.setOnScrollListener(endlessScrollListener);
        listView.addFooterView(footerView);

        // The balance and the first history page are requested back to back with no ordering
        // between their replies.
        showMycoinBalance();

        displayTransactionList();
    }

    private void showMycoinBalance() {
        // Only the cached token is sent. The reply's wallet coin count is shown with " Coin"
        // appended, so 150 becomes "150 Coin".
        PaymentWalletRemainCoinReq req = new PaymentWalletRemainCoinReq(CacheUtils.getMytoken());
        RequestAsyncTask getBalance = new RequestAsyncTask<>(getHostActivity(), PaymentWalletRemainCoinRes.class,
                new RequestAsyncTask.OnRequestResponse<PaymentWalletRemainCoinRes>() {
                    @Override
                    public void onSuccess(PaymentWalletRemainCoinRes paymentWalletRemainCoinRes) {
                                tvBalance.setMyanmarText(String.valueOf(paymentWalletRemainCoinRes.getWalletCoin()) + " Coin");
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // A balance error goes through the shared handler but leaves the footer
                        // and the list untouched.
                        handleCommonErrorRequest(errorRes);
                    }
                });
        // Unlike the history request, this task keeps its default loading display setting.
        getBalance.execute(req);
    }

    private void displayTransactionList() {
        // Same history request as the game screen but with the "wallet" type; the first call asks
        // for page 1 with limit 40.
        GamePaymentHistoryReq req = new GamePaymentHistoryReq(CacheUtils.getMytoken(), "wallet", page, limit);
        RequestAsyncTask gamePaymentHistory = new RequestAsyncTask<>(getHostActivity(), GamePaymentHistoryRes.class,
                new RequestAsyncTask.OnRequestResponse<GamePaymentHistoryRes>() {
                    @Override
                    public void onSuccess(GamePaymentHistoryRes gamePaymentHistoryRes) {
                        // Only a non-null response with an empty list takes this branch, showing
                        // the status text and dropping the footer.
                        if (gamePaymentHistoryRes != null && gamePaymentHistoryRes.getPaymentTransactionList() != null && gamePaymentHistoryRes.getPaymentTransactionList().size() == 0) {
                            tvStatus.setVisibility(View.VISIBLE);
                            removeFooter();
                        } else {
                            tvStatus.setVisibility(View.GONE);
                            // Example: page 1 arrives with next page 2, so the next bottom scroll
                            // loads page 2 and its rows join the end of the list.
                            page = gamePaymentHistoryRes.getNextPage();
                            // Each page is appended, so earlier rows stay visible; later pages only
                            // notify the adapter, so the list keeps its scroll position.
                            paymentTransactionList.addAll(gamePaymentHistoryRes.getPaymentTransactionList());
                            if (adapter == null) {
                                adapter = new MyCoinTransactionAdapter(getHostActivity(), paymentTransactionList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // A failed page removes the footer first, then the shared error handling
                        // runs.
                        removeFooter();
                        handleCommonErrorRequest(errorRes);
                    }
                });
        // History pages load without the task's own loading display.
        gamePaymentHistory.setShowLoading(false);
        gamePaymentHistory.execute(req);
    }

    private void removeFooter() {
        // Posted through the host activity's handler so the footer is removed as a later message,
        // not inside the callback; the null check covers a footer that was never inflated.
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
        // Uses the page stored from the last response, not the argument; zero or less removes the
        // footer instead of requesting again.
        if (page > 0) {
            displayTransactionList();
        } else removeFooter();
    }
}
