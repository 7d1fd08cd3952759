/*
 * Shows promotion history as swipeable tabs, one page per tag returned by the server. After the
 * view is built it waits 250 ms on the host handler, requests the tag list with the cached token,
 * and builds one PromotionHistoryList page per tag, passing that tag's id as an argument. The
 * inner adapter reads two shared lists, fragmentList for pages and promotionHistoryTagList for
 * count and titles, so both must be filled before the adapter is attached. The tab strip is bound
 * to the pager only after that.
 */
package com.miterex.sdk.uisdk.promotion.history;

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
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.promotion.PromotionHistoryTag;
import com.miterex.sdk.model.req.PromotionHistoryTagReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionHistoryTagRes;
import com.miterex.sdk.uisdk.promotion.PromotionBaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionHistory extends PromotionBaseFragment {

    /**
     * One page fragment per tag, kept in the same order as promotionHistoryTagList, because the
     * adapter uses the same position to index both lists.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<PromotionHistoryTag> promotionHistoryTagList = new ArrayList<>();
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    public static Fragment newInstance() {
        return new PromotionHistory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Set Title
        setTitle(view.findViewById(R.id.title), getString(R.string.game_promotion_history));

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        slidingTabLayout.setDividerColors(android.R.color.transparent);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // The tag request is not sent at once; it is posted to run 250 ms later on the host
        // activity's handler.
        getHostActivity().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPromotionTabs();
            }
        }, 250);
    }

    private void getPromotionTabs() {
        PromotionHistoryTagReq promotionHistoryTagReq = new PromotionHistoryTagReq(CacheUtils.getMytoken());
        new RequestAsyncTask<>(getHostActivity(), PromotionHistoryTagRes.class, new RequestAsyncTask.OnRequestResponse<PromotionHistoryTagRes>() {
            @Override
            public void onSuccess(PromotionHistoryTagRes promotionHistoryTagRes) {
                displayTabs(promotionHistoryTagRes);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorRequest(errorRes);
            }
        }).execute(promotionHistoryTagReq);
    }

    private void displayTabs(PromotionHistoryTagRes promotionHistoryTagRes) {
        // A null response or an empty tag list returns early, so the pager never gets an adapter
        // and no tabs appear.
        if (promotionHistoryTagRes == null || (promotionHistoryTagRes != null && promotionHistoryTagRes.getPromotionHistoryTagList() != null && promotionHistoryTagRes.getPromotionHistoryTagList().size() == 0)) {
            return;
        }
        // Replaces the list reference rather than copying, so the adapter's count and titles come
        // straight from the response list.
        promotionHistoryTagList = promotionHistoryTagRes.getPromotionHistoryTagList();

        for (PromotionHistoryTag promotionHistoryTag : promotionHistoryTagList) {
            Fragment fragment = PromotionHistoryList.newInstance();
            Bundle bundle = new Bundle();
            // The tag id is stored under PROMOTION_ID, which PromotionHistoryList reads back in
            // its onCreate to know which history to load.
            bundle.putString(PromotionHistoryList.PROMOTION_ID, promotionHistoryTag.id);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        // Uses the child fragment manager because the pages live inside this fragment rather than
        // directly in the activity.
        PromotionHistoryAdapter adapter = new PromotionHistoryAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab strip is bound only once the pager already has its adapter.
        slidingTabLayout.setViewPager(viewPager);
    }


    //Adapter
    public class PromotionHistoryAdapter extends FragmentStatePagerAdapter {

        public PromotionHistoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the fragment built in displayTabs instead of creating a new one, so page i
            // always carries tag i's id.
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            // The count comes from the tag list; fragmentList has the same length because exactly
            // one fragment is added per tag.
            return promotionHistoryTagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the tag's name at that position.
            return promotionHistoryTagList.get(position).name;
        }
    }
}
