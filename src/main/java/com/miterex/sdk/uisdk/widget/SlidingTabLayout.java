/*
 * Builds one tab per adapter page inside a single SlidingTabStrip and keeps the tabs, the strip's
 * indicator and the scroll position in step with the pager. setViewPager clears the old tabs,
 * moves the page listener to the new pager and rebuilds the tabs. Pager callbacks then drive the
 * indicator offset, the horizontal scroll and each tab's selected state. A tab click finds the
 * tab's index and sets the pager's current item. Settings for the tab layout and even distribution
 * only take effect on the next setViewPager.
 */
package com.miterex.sdk.uisdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable tab bar for a ViewPager: one tab per page, titled with the adapter's page title.
 * Tapping a tab selects its page, and paging moves the indicator and keeps the selected tab in
 * view. Call setViewPager after the pager has its adapter.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only child of this scroll view; child i of the strip is the tab for page i.
     */
    private final SlidingTabStrip tabStrip;
    /**
     * Margin left before the selected tab so part of the previous tab stays visible; 72 px at
     * density 3.
     */
    private final int titleOffset;

    /**
     * 0 means each tab is a default TextView built by createDefaultTabView.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;

    private ViewPager viewPager;
    /**
     * Updated by onPageScrollStateChanged and read by onPageSelected to tell a drag from a jump.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width, so evenly distributed tabs share it.
        setFillViewport(true);
        titleOffset = dp(24);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Layout inflated for each tab, and the id of its title TextView.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // Tabs are built in populateTabStrip, so call this before setViewPager.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Divider colours (colour values, used in turn).
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public SlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks the old pager so two pagers never drive the same strip; a null pager leaves the
        // strip empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // No adapter means no tabs; setting an adapter later requires another setViewPager call.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // If the id is not in the inflated layout, this is null and the check below falls
                // back to the root if that is a TextView.
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabView = createDefaultTabView();
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                // Inflating with tabStrip as parent gives LinearLayout params, and default tabs
                // set them explicitly, so the cast holds for both kinds of tab.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                // Width 0 with weight 1 gives each tab an equal share: three tabs each take a
                // third of the strip width.
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // One shared listener finds the tab's index by identity.
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }

        // Marks the tab for the pager's current page and puts the indicator on it with no offset.
        int current = viewPager.getCurrentItem();
        setSelectedTab(current);
        tabStrip.onViewPagerPageChanged(current, 0f);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = dp(12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Re-aligns the scroll to the current tab each time the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Marks tab position as selected so selectors in the tab layout can highlight it.
     */
    private void setSelectedTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabCount = tabStrip.getChildCount();
        // An empty strip or a stale index is ignored.
        if (tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // Example: tab 2 at left 300 px, offset 0, titleOffset 72 gives scrollTo(228). Tab 0 with
        // offset 0 scrolls to its own left edge. HorizontalScrollView clamps the value to the
        // scrollable range.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Leaves part of the previous tab visible.
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A callback for a page without a tab (tabs not yet built) is ignored.
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: offset 0.5 on a tab 200 px wide gives 100, so the scroll moves half way
            // towards the next tab.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without dragging (tab click, setCurrentItem) reports no scroll offsets.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs for every selection, dragged or not, so only one tab is ever marked selected.
            setSelectedTab(position);
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Compares by identity, since the same listener is set on every tab.
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    };
}
