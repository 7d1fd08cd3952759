/*
 * Shows the mailbox screen as a tabbed pager with one page per message category. Once the view
 * exists, and only if a cached token is present, it sends one request that returns categories and
 * a message array; displayMessage parses them into categoryList and messageList, builds one list
 * fragment per category in fragmentList, and then wires up the adapter, the tab strip and the red
 * unread dots. The inner adapter takes pages from fragmentList and counts and titles from
 * categoryList by the same position, so the two lists must stay index-aligned. onEvent later
 * lowers a category's unread count when a list page reports a read message, and hides that tab's
 * dot once the count reaches zero.
 */
package com.miterex.sdk.uisdk.mailbox;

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
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.UnreadMessageCount;
import com.miterex.sdk.model.local.mailbox.Category;
import com.miterex.sdk.model.local.mailbox.Message;
import com.miterex.sdk.model.req.CategoryReq;
import com.miterex.sdk.model.res.CategoryRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.SlidingTabLayout;
import com.miterex.sdk.uisdk.widget.SlidingTabStrip;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailBoxFragment extends BaseFragment {

    /**
     * Pages in the same order as categoryList; MailBoxPagerAdapter.getItem indexes it directly by
     * tab position.
     */
    private List<Fragment> fragmentList = new ArrayList();
    /**
     * Messages from the category response; the whole list goes as a Serializable argument to the
     * page of the active category only.
     */
    private List<Message> messageList = new ArrayList<>();
    /**
     * Only categories with a non-empty id, in response order; tab i, page i and
     * categoryList.get(i) all refer to the same category.
     */
    private List<Category> categoryList = new ArrayList<>();
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    public static MailBoxFragment newInstance() {
        return new MailBoxFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mailbox, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), getString(R.string.mail_box));

        slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // Each tab is inflated from the custom tab layout, and its tabTitle gets the page title;
        // displayMessage and onEvent find the redDot view inside these same tab views.
        slidingTabLayout.setCustomTabView(R.layout.layout_custom_tab_mailbox, R.id.tabTitle);
        slidingTabLayout.setDividerColors(android.R.color.transparent);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        String mytoken = CacheUtils.getMytoken();


        // With no token no request is sent, so the pager gets no adapter and the screen stays
        // empty.
        if (!Utils.isEmpty(mytoken)) {
            CategoryReq categoryReq = new CategoryReq(mytoken);
            // The task runs the request and calls back with a parsed CategoryRes on success, or an
            // ErrorRes that is passed to the shared handleCommonErrorRequest.
            new RequestAsyncTask(getHostActivity(), CategoryRes.class, new RequestAsyncTask.OnRequestResponse<CategoryRes>() {
                @Override
                public void onSuccess(CategoryRes response) {
                    displayMessage(response);
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    MailBoxFragment.this.handleCommonErrorRequest(errorRes);
                }
            }).execute(categoryReq);
        }
    }

    /**
     * Parses the response and builds the whole tab UI in one pass; any exception stops the
     * remaining steps and is only logged, e.g. a category without a "new" key makes getInt throw,
     * so no adapter is set at all.
     */
    private void displayMessage(CategoryRes response) {
        if (response != null) {

            messageList.clear();
            categoryList.clear();

            try {

                // Mail box categories
                JSONArray cateJson = response.getCategoryArr();



                if (cateJson != null) {
                    int cateSize = cateJson.length();

                    for (int i = 0; i < cateSize; i++) {

                        JSONObject jsonObject = cateJson.getJSONObject(i);
                        Category category = new Category();
                        // Category keys are read with getString/getInt, which throw when a key is
                        // missing, while message keys below use optString/optInt, which fall back
                        // to "" or 0.
                        category.id = jsonObject.getString("id");
                        category.name = jsonObject.getString("name");
                        category.active = jsonObject.getString("active");
                        category.newMessage = jsonObject.getInt("new");


                        // A category without an id gets no page, so it gets no tab either.
                        if (!Utils.isEmpty(category.id)) categoryList.add(category);
                    }

                }

                // Messages
                JSONArray messageJson = response.getMessageArr();

                if (messageJson != null) {

                    int msgSize = messageJson.length();
                    for(int i = 0; i< msgSize; i++) {
                        JSONObject jsonObject = messageJson.getJSONObject(i);
                        Message message = new Message();
                        message.title = jsonObject.optString("title");
                        message.content = jsonObject.optString("content");
                        message.id = jsonObject.optString("id");
                        message.date = jsonObject.optString("date");
                        message.read = jsonObject.optInt("read");
                        messageList.add(message);
                    }
                }

                // add categories and messages to fragment

                if (categoryList.size() > 0) {
                    for(Category category: categoryList) {

                        // Every page gets its category id; the check below decides whether it also
                        // gets the preloaded messages.
                        Fragment fragment = MailBoxListMessageFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString(MailBoxListMessageFragment.CATE_MAIL_BOX_ID, category.id);

                        // Only an active flag of exactly "1" counts, e.g. "1" gets messageList
                        // while "0", "" or "true" get only the id.
                        if (!Utils.isEmpty(category.active) && category.active.equals("1")) {
                            bundle.putSerializable(MailBoxListMessageFragment.DATA, (Serializable) messageList);
                            fragment.setArguments(bundle);
                        } else {
                            fragment.setArguments(bundle);
                        }

                        fragmentList.add(fragment);
                    }

                    // Built after fragmentList is filled, because getItem reads it by position as
                    // soon as the pager asks for pages.
                    MailBoxPagerAdapter mailBoxPagerAdapter = new MailBoxPagerAdapter(getChildFragmentManager(), categoryList);
                    viewPager.setAdapter(mailBoxPagerAdapter);

                    // Opens on the active category, e.g. active flags "0","1","0" select page 1;
                    // see getTabActiveIndex for the case where none is active.
                    viewPager.setCurrentItem(getTabActiveIndex(categoryList));
                    // The limit equals the category count, so every page is kept alive and keeps
                    // its loaded list and scroll position when the user switches tabs.
                    viewPager.setOffscreenPageLimit(categoryList.size());

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                            // When the selected page is not the active category's index, the pager
                            // is asked to move to that same position with a smooth scroll;
                            // selecting the active index does nothing more.
                            if (position != getTabActiveIndex(categoryList)) {
                                viewPager.setCurrentItem(position, true);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // The dot loop below comes after this call because it reads the strip's child
                    // view at each category index.
                    slidingTabLayout.setViewPager(viewPager);


                    SlidingTabStrip  slidingTabStrip = slidingTabLayout.getTabStrip();

                    // Show a red dot on tabs that have new messages
                    for (int i = 0; i < categoryList.size(); i++) {
                        // For example, newMessage 3 makes the dot visible; 0 or a negative count
                        // leaves the tab view as it was.
                        if (categoryList.get(i).newMessage > 0) {
                            slidingTabStrip.getChildAt(i).findViewById(R.id.redDot).setVisibility(View.VISIBLE);
                        }
                    }


                }

            } catch (Exception exp) {
                MiteRexSDKDebug.logExeption(exp);
            }
        }
    }

    /**
     * Returns the index of the first category whose active flag is "1"; if none is, the loop runs
     * to the end and returns categoryList.size(), one past the last page.
     */
    private int getTabActiveIndex(List<Category> categoryList) {
        int index = 0;
        for (Category category: categoryList) {
            if (!Utils.isEmpty(category.active) && category.active.equals("1")) {
                break;
            }
            index++;
        }

        return index;
    }

    /**
     * Not static, so getItem can read the outer fragmentList; count and titles come from the list
     * passed in, which displayMessage passes as the same categoryList.
     */
    public class MailBoxPagerAdapter extends FragmentStatePagerAdapter {

        private List<Category> categoryList;

        public MailBoxPagerAdapter(FragmentManager fm, List<Category> categoryList) {
            super(fm);
            this.categoryList = categoryList;
        }

        @Override
        public Fragment getItem(int i) {
            // Hands back the prebuilt instance for this position instead of creating a new one, so
            // the arguments set in displayMessage are the ones the page sees.
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).name;
        }
    }

    @Override
    public void onBackPress() {

    }

    /**
     * Receives bus events; only an UnreadMessageCount with isRead() true changes state. Example:
     * category "5" has newMessage 1, so one read drops it to 0 and hides dot 5's tab; at 2 it
     * drops to 1 and the dot stays.
     */
    @Subscribe
    public void onEvent(BaseEvent event) {

        if (event instanceof UnreadMessageCount) {

            String cateId = ((UnreadMessageCount) event).getCateId();

            for (Category category: categoryList) {
                if (cateId.equals(category.id) && ((UnreadMessageCount) event).isRead()) {

                    // Lowered once per event; the list page posts this event only when an unread
                    // message is opened, so each message lowers the count at most once from that
                    // page.
                    category.newMessage--;

                    if (category.newMessage <= 0) {
                        SlidingTabStrip slidingTabStrip = slidingTabLayout.getTabStrip();

                        for (int i = 0; i < categoryList.size(); i++) {
                            // Finds the tab index for this id and returns right after hiding its
                            // dot, which also ends the outer loop.
                            if (categoryList.get(i).id.equals(cateId)) {
                                slidingTabStrip.getChildAt(i).findViewById(R.id.redDot).setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                }
            }



        }
    }
}
