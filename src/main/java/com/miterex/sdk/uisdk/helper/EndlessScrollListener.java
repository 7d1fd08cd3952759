package com.miterex.sdk.uisdk.helper;

import android.widget.AbsListView;

/**
 * Reports when a list is scrolled to its last item, once per list size: after a report it stays
 * quiet until the item count changes (a new page arrived or the footer went away).
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {
    private BottomListener listener;
    /** Item count at the last report; 0 before the first one. */
    private int reportedTotal = 0;
    /** The first page is loaded by the screen itself, so the first report asks for page 2. */
    private int page = 1;

    public interface BottomListener {
        void call(int page);
    }

    public void setCheckBottomListener(BottomListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks also arrive while the list is still empty or not yet laid out. These
        // never count as reaching the bottom.
        if (listener == null || visibleItemCount == 0 || totalItemCount == 0) return;
        // For example, with 20 items and the last one visible, this reports page 2 once. Further
        // scrolling with 20 items stays quiet. Any change in count, up or down, arms it again.
        // page is never reset, so a fresh list needs a new listener.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != reportedTotal) {
            reportedTotal = totalItemCount;
            page++;
            listener.call(page);
        }
    }
}
