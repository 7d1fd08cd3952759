/*
 * Builds the account menu of the information screen and routes taps on it. onViewCreated fills the
 * llInformationContainer LinearLayout with MenuItemParentView section headers. Each header is
 * followed by MenuItemView rows, and every row registers this fragment as its click listener and
 * is tagged with one of the int type constants. onMenuItemClicked switches on that tag and acts on
 * it: it pushes another fragment through the host activity's setView, opens a dialog or chat bot,
 * or logs out. The container is assigned only in onViewCreated, so getMenuActiveItemView needs the
 * view to have been created first.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.account.ChangePasswordFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.chat_bot.ChatBot;
import com.miterex.sdk.uisdk.dialog.ChooseLangDialog;
import com.miterex.sdk.uisdk.payment.history.GamePaymentHistoryFragment;
import com.miterex.sdk.uisdk.payment.history.MyCoinHistoryFragment;
import com.miterex.sdk.uisdk.promotion.history.PromotionHistory;
import com.miterex.sdk.uisdk.widget.MenuItemParentView;
import com.miterex.sdk.uisdk.widget.MenuItemView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.LocaleUtil;

public class InformationFragment extends BaseFragment implements MenuItemView.OnMenuItemClicked {

    public static Fragment newInstance() {
        return new InformationFragment();
    }

    /**
     * Row tags read back by onMenuItemClicked and getMenuActiveItemView. Each value from 0 to 10
     * is given to exactly one row, so no two rows share an action. A new row needs its own
     * distinct value and a matching case in the switch, or its taps do nothing.
     */
    private static final int ACTIVE_MYID = 0;
    private static final int UPDATE_INFORMATION = 1;
    private static final int SECURITY = 2;
    private static final int CONTENT = 3;
    private static final int GAME_PAYMENT = 4;
    private static final int MYCOIN = 5;
    private static final int CHANGE_LANGUAGE = 6;
    private static final int LOGOUT = 7;
    private static final int PROMOTION_HISTORY = 8;
    private static final int GET_MORE_GIFT = 9;
    private static final int SUPPORT = 10;

    /**
     * Holds headers and rows in the order they are added, which is the order they appear on
     * screen. It is null until onViewCreated assigns it.
     */
    private LinearLayout llInformationContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), getString(R.string.information));

        TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        txtVersion.setText("Version : 2.2.0");

        llInformationContainer  = (LinearLayout) view.findViewById(R.id.informationContainer);

        // Personal info
        MenuItemParentView account = new MenuItemParentView(getContext());
        account.setTitle(getString(R.string.account));
        llInformationContainer.addView(account);

        // Active your account
        MenuItemView activateMyId = new MenuItemView(getContext());
        activateMyId.setOnClickListener(this);
        // The label is chosen once, when the view is built. onMenuItemClicked asks
        // CacheUtils.isUserActive again at tap time, so the screen that opens follows the state at
        // the moment of the tap.
        if (CacheUtils.isUserActive()) {
            activateMyId.setMenuTitle(getString(R.string.change_password));
        } else {
            activateMyId.setMenuTitle(getString(R.string.upgrade_account));
        }
        activateMyId.setIcon(R.drawable.ic_activate_id);
        activateMyId.setType(ACTIVE_MYID);
        activateMyId.showHelpIcon(true);
        llInformationContainer.addView(activateMyId);

        // My information
        MenuItemView updateInformation = new MenuItemView(getContext());
        updateInformation.setOnClickListener(this);
        updateInformation.setMenuTitle(getString(R.string.update_info));
        updateInformation.setIcon(R.drawable.ic_info);
        updateInformation.setType(UPDATE_INFORMATION);
        llInformationContainer.addView(updateInformation);

        // Security
        MenuItemView security = new MenuItemView(getContext());
        security.setOnClickListener(this);
        security.setMenuTitle(getString(R.string.security));
        security.setIcon(R.drawable.ic_security);
        // Several rows switch off their divider line with setShowLine(false). Rows that never call
        // it keep MenuItemView's default.
        security.setShowLine(false);
        security.setType(SECURITY);
        llInformationContainer.addView(security);

        MenuItemParentView gift = new MenuItemParentView(getContext());
        gift.setTitle("Gift");
        llInformationContainer.addView(gift);

        MenuItemView inviteCode = new MenuItemView(getContext());
        inviteCode.setOnClickListener(this);
        inviteCode.setMenuTitle(getString(R.string.free_gifts));
        inviteCode.setIcon(R.drawable.ic_card_giftcard_white_24dp);
        inviteCode.setShowLine(false);
        inviteCode.setType(GET_MORE_GIFT);
        llInformationContainer.addView(inviteCode);

        MenuItemParentView news = new MenuItemParentView(getContext());
        news.setTitle(getString(R.string.news));
        llInformationContainer.addView(news);

        MenuItemView content = new MenuItemView(getContext());
        content.setOnClickListener(this);
        content.setMenuTitle(getString(R.string.news));
        content.setIcon(R.drawable.ic_content);
        content.setShowLine(false);
        content.setType(CONTENT);
        llInformationContainer.addView(content);

        // History
        MenuItemParentView transaction = new MenuItemParentView(getContext());
        transaction.setTitle(getString(R.string.transaction_history));
        llInformationContainer.addView(transaction);

        MenuItemView gamePayment = new MenuItemView(getContext());
        gamePayment.setOnClickListener(this);
        gamePayment.setMenuTitle(getString(R.string.game_payment_history));
        gamePayment.setIcon(R.drawable.ic_monetization_on_white_24dp);
        gamePayment.setType(GAME_PAYMENT);
        llInformationContainer.addView(gamePayment);

        MenuItemView myCoin = new MenuItemView(getContext());
        myCoin.setOnClickListener(this);
        myCoin.setMenuTitle(getString(R.string.mycoin_payment_history));
        myCoin.setIcon(R.drawable.ic_monetization_on_white_24dp);
        myCoin.setShowLine(true);
        myCoin.setType(MYCOIN);
        llInformationContainer.addView(myCoin);

        MenuItemView promotion = new MenuItemView(getContext());
        promotion.setOnClickListener(this);
        promotion.setMenuTitle(getString(R.string.game_promotion_history));
        promotion.setIcon(R.drawable.ic_history_white_24dp);
        promotion.setShowLine(false);
        promotion.setType(PROMOTION_HISTORY);
        llInformationContainer.addView(promotion);

        MenuItemView support = new MenuItemView(getContext());
        support.setOnClickListener(this);
        support.setMenuTitle(getString(R.string.support));
        support.setIcon(R.drawable.support);
        support.setShowLine(false);
        support.setType(SUPPORT);
        llInformationContainer.addView(support);

        MenuItemParentView settings = new MenuItemParentView(getContext());
        settings.setTitle(getString(R.string.setting));
        llInformationContainer.addView(settings);

        MenuItemView language = new MenuItemView(getContext());
        language.setOnClickListener(this);
        language.setMenuTitle(getString(R.string.change_language));
        language.setIcon(R.drawable.ic_language);
        language.setType(CHANGE_LANGUAGE);
        llInformationContainer.addView(language);

        MenuItemView logout = new MenuItemView(getContext());
        logout.setOnClickListener(this);
        logout.setMenuTitle(getString(R.string.logout));
        logout.setIcon(R.drawable.ic_power_settings_new_white_48dp);
        logout.setShowLine(false);
        logout.setType(LOGOUT);
        llInformationContainer.addView(logout);
    }

    /**
     * Walks the container's children from first to last and returns the first MenuItemView tagged
     * ACTIVE_MYID. The instanceof test skips MenuItemParentView headers. Returns null when no such
     * row is present.
     */
    private MenuItemView getMenuActiveItemView(){
        int size = llInformationContainer.getChildCount();
        for (int i = 0 ; i < size; i++) {
            View v = llInformationContainer.getChildAt(i);

            if (v instanceof MenuItemView) {
                int type = ((MenuItemView) v).getType();

                if (type == ACTIVE_MYID) {
                    return (MenuItemView) v;
                }
            }
        }
        return null;
    }

    @Override
    public void onMenuItemClicked(MenuItemView menuItemView) {
        // A Bundle is created on every tap, but only the SECURITY case fills it and passes it on.
        // Every other case passes null as the arguments.
        Bundle args = new Bundle();
        switch (menuItemView.getType()) {
            // Branches on CacheUtils.isUserActive as read now: an active user gets
            // ChangePasswordFragment, any other user gets UpgradeAccountFragment.
            case ACTIVE_MYID:

                if (CacheUtils.isUserActive()) {
                    getHostActivity().setView(ChangePasswordFragment.newInstance(), true, null);
                } else {
                    getHostActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
                }
                break;
            case UPDATE_INFORMATION:
                getHostActivity().setView(
                        UpdateInformationFragment.newInstance("Button_in_information_fragment"), true, null);
                break;
            case SECURITY:
                // Opens ForgotPasswordFragment with FROM_UPDATE_INFO set to true. The login
                // screen's forgot-password link opens the same fragment with null arguments
                // instead.
                args.putBoolean("FROM_UPDATE_INFO", true);
                getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, args);
                break;
            case CONTENT:
                getHostActivity().setView(NewsFragment.newInstance(), true, null);
                break;
            case GAME_PAYMENT:
                getHostActivity().setView(GamePaymentHistoryFragment.newInstance(), true, null);
                break;
            case MYCOIN:
                getHostActivity().setView(MyCoinHistoryFragment.newInstance(), true, null);
                break;
            case CHANGE_LANGUAGE:
                // The listener captures chooseLangDialog, which is why the variable is final. On a
                // choice, the listener applies the locale to the host activity, dismisses the
                // dialog and then finishes the host activity, in that order.
                final ChooseLangDialog chooseLangDialog = new ChooseLangDialog(getHostActivity());
                chooseLangDialog.setOnClickListener(new ChooseLangDialog.ClickListener() {
                    @Override
                    public void onLanguageChosen(String langId) {
                        LocaleUtil.setLocale(getHostActivity(), langId);
                        chooseLangDialog.dismiss();
                        getHostActivity().finish();
                    }
                });
                chooseLangDialog.show();
                break;
            case LOGOUT:
                MiteRexSDK.getInstance().logout(getHostActivity(), false);
                break;
            case PROMOTION_HISTORY:
                getHostActivity().setView(PromotionHistory.newInstance(), true, null);
                break;
            case GET_MORE_GIFT:
                getHostActivity().setView(GetFreeGiftFragment.newInstance(), true, null);
                break;
            case SUPPORT:
                // A new ChatBot is created on every tap and opened on the host activity; no
                // reference to it is kept.
                ChatBot chatBot = new ChatBot();
                chatBot.Open(getHostActivity());
                break;
        }
    }

    /**
     * Does nothing when a back press is delivered to this fragment.
     */
    @Override
    public void onBackPress() {
    }
}
