/*
 * Builds a ViewPager with three blank pages titled from an array, and attaches a SlidingTabLayout
 * that uses the mailbox tab layout. It checks that there is one tab per page, titled from
 * getPageTitle in the TextView whose id was passed to setCustomTabView. It also checks that the
 * first tab starts selected and that clicking the third tab moves the pager to page 2 and selects
 * that tab.
 */
package com.miterex.sdk.uisdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miterex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    @Test
    public void makesOneTitledTabPerPageAndSelectsItsPage() {
        Context context = RuntimeEnvironment.getApplication();
        String[] titles = {"Inbox", "Events", "System"};
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // Each page is a blank View added to the container and returned as its own key, so
            // isViewFromObject can match it by identity.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager passes back the key that instantiateItem returned, which is the page
                // View itself.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(context);
        // The layout's tabTitle view receives each page's title.
        tabs.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        tabs.setViewPager(pager);

        ViewGroup strip = tabs.getTabStrip();
        assertEquals(3, strip.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.tabTitle)).getText().toString());
        }
        assertTrue(strip.getChildAt(0).isSelected());
        // Clicking the tab view itself must change the pager's current item, not just the tab.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(strip.getChildAt(2).isSelected());
    }
}
