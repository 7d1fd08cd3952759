/*
 * Hosts the MyChat login as two swipeable tabs, phone first and email second. onViewCreated fills
 * fragmentList with the two page fragments and attaches MyChatLoginPagerAdapter to the ViewPager.
 * It then binds the SlidingTabLayout to the pager with evenly spread custom tab views. The inner
 * adapter reads pages from the outer fragmentList and titles from MessageStorage, so list order,
 * TAB_NUMBER and the title choice must stay in step.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyChatLoginFragment extends BaseFragment {
    /**
     * getCount returns this value, so the pager asks only for fragmentList indices 0 and 1.
     */
    private static final int TAB_NUMBER = 2;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyChatLoginPagerAdapter myChatLoginPagerAdapter;

    public static MyChatLoginFragment newInstance() {
        return new MyChatLoginFragment();
    }


    public MyChatLoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_chat_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);

        // Insertion order sets tab order: index 0 is the phone page and index 1 the email page,
        // matching getPageTitle.
        fragmentList.add(MyChatLoginPhoneFragment.newInstance());
        fragmentList.add(MyChatEmailLoginFragment.newInstance());
        // Built on the child fragment manager, so the page fragments belong to this fragment and
        // go with it.
        myChatLoginPagerAdapter  = new MyChatLoginPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(myChatLoginPagerAdapter);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onBackPress() {

    }

    public class MyChatLoginPagerAdapter extends FragmentStatePagerAdapter {
        public MyChatLoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return TAB_NUMBER;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the email title; for example, position 1 reads
            // R.string.email through MessageStorage.
            return position == 0
                    ? MessageStorage.getInstance().getString(R.string.phone)
                    : MessageStorage.getInstance().getString(R.string.email);
        }
    }
}
