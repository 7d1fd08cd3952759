/*
 * Shows the conditions of one parent promotion and lets the user complete them. onCreate reads the
 * promotion id, name and default flag from the arguments, registers with the host for like results
 * and creates a FacebookAction on the host's callback manager. onViewCreated requests the details,
 * and bindData sorts each entry by handler prefix into Facebook cards, a referral-code list, a
 * cross-game list or a common list. It then opens the first entry directly or shows one list in
 * lvPromotion. A click on a Facebook card stores that card's condition and promotion ids in
 * fields, so the later share, invite or like callback reports the condition of the last card
 * clicked.
 */
package com.miterex.sdk.uisdk.promotion;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.FacebookAction;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.dao.PromotionApp;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionDetailReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionDetailRes;
import com.miterex.sdk.uisdk.adapter.ComonPromotionAdapter;
import com.miterex.sdk.uisdk.adapter.CrossPromotionAdapter;
import com.miterex.sdk.uisdk.adapter.RefCodeAdapter;
import com.miterex.sdk.uisdk.dialog.InputPromotionDialog;
import com.miterex.sdk.uisdk.extend.GetFreeGiftFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionDetailFragment extends PromotionBaseFragment implements FacebookAction.FBActionListener
        , View.OnClickListener, LoginActivity.FbLikeListener, LikeView.OnErrorListener {
    /**
     * Codes stored by setAction when a card is clicked; onLikeActionResponse uses them to ignore
     * like results after a share or invite was chosen.
     */
    public static final int LIKE_ACTION = 0;
    public static final int SHARE_ACTION = 1;
    public static final int INVITE_ACTION = 2;
    /**
     * Handler prefixes matched with startsWith to pick which view a Facebook card shows.
     */
    public static final String FB_ACTION_LIKE = "facebook_like";
    public static final String FB_ACTION_SHARE = "facebook_share";
    public static final String FB_ACTION_INVITE = "facebook_invite";

    /**
     * Argument keys read in onCreate.
     */
    public static final String PROMOTION_ID = "PROMOTION_ID";
    public static final String PROMOTION_NAME = "PROMOTION_NAME";
    public static final String PROMOTION_DEFAULT = "PROMOTION_DEFAULT";
    private LinearLayout fbPromotionContainer;
    private ListView lvPromotion;

    /**
     * Starts at 0, which equals LIKE_ACTION, so a like result arriving before any click is still
     * reported.
     */
    private int action;
    /**
     * Set in onClick from the tapped card's tag and read by the Facebook success callbacks.
     */
    private String conditionId;
    private String promotionId;

    /**
     * Id sent in the detail request; if it is empty no request is made and the screen stays empty.
     */
    private String parentPromotionId;
    private String promotionName;
    private View rootView;
    private List<PromotionDetails> promotionDetailsList = new ArrayList<>();
    /**
     * Filled by bindData and never cleared there, so each call to bindData appends to whatever the
     * lists already hold.
     */
    private List<PromotionDetails> promotionRefCodeList = new ArrayList<>();
    private List<PromotionDetails> commonPromotionList = new ArrayList<>();
    private List<PromotionDetails> crossGamePromotionList = new ArrayList<>();
    /**
     * When true, the first entry is opened directly instead of showing a list.
     */
    private boolean showDefaultPromotion = false;
    private FacebookAction facebookAction;

    public PromotionDetailFragment() {
    }

    public static PromotionDetailFragment newInstance() {
        return new PromotionDetailFragment();
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return this.action;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id and name stay null and the default flag stays false.
        if (getArguments() != null) {
            parentPromotionId = getArguments().getString(PROMOTION_ID);
            promotionName = getArguments().getString(PROMOTION_NAME);
            showDefaultPromotion = getArguments().getBoolean(PROMOTION_DEFAULT, false);
            MiteRexSDKDebug.logMessage(parentPromotionId);
        }
        // Cleared again in onDestroy.
        getHostActivity().setLikeListener(this);
        facebookAction = new FacebookAction(getHostActivity());
        facebookAction.setFBActionListener(this);
        // Uses the host activity's callback manager, so Facebook results delivered through the
        // host reach this FacebookAction.
        facebookAction.setCallbackManager(getHostActivity().getCallbackManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_promotion_details, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), promotionName);
        fbPromotionContainer = (LinearLayout) view.findViewById(R.id.fbPromotionContainer);
        lvPromotion = (ListView) view.findViewById(R.id.listView);
        // With no parent id, the free-gifts button also gets no click listener.
        if (!Utils.isEmpty(parentPromotionId)) {
            rootView.findViewById(R.id.btnFreeGifts).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().setView(GetFreeGiftFragment.newInstance(), true, null);
                }
            });
            PromotionDetailReq promotionDetailReq = new PromotionDetailReq(CacheUtils.getMytoken(),
                    parentPromotionId);

            new RequestAsyncTask<>(getHostActivity(), PromotionDetailRes.class, new RequestAsyncTask.OnRequestResponse<PromotionDetailRes>() {
                @Override
                public void onSuccess(PromotionDetailRes promotionDetailRes) {
                    // A reply that comes after the user left the screen is dropped.
                    if (!isAdded()) return;
                    promotionDetailsList = promotionDetailRes.getPromotionList();
                    bindData(promotionDetailsList);
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    // Only the success path checks isAdded; errors are handled even after the
                    // fragment is detached.
                    handleCommonErrorRequest(errorRes);
                }
            }).execute(promotionDetailReq);

        }
    }

    /**
     * Entries with no condition or an empty handler are skipped. Every Facebook entry gets a card,
     * whatever the mode. In list mode only one list is shown, by priority: referral code, then
     * cross game, then common. For example, handlers facebook_like, user_reference_code and
     * lucky_round give one Facebook card plus the referral list, and the lucky_round entry in the
     * common list is never displayed.
     */
    private void bindData(List<PromotionDetails> promotionDetailsList) {
        if (promotionDetailsList != null) {
            boolean isFacebookHandler = false;
            for (PromotionDetails promotionDetail : promotionDetailsList) {
                if (promotionDetail.promotionCondition != null
                        && !Utils.isEmpty(promotionDetail.promotionCondition.handler)) {
                    // The "facebook" prefix covers facebook_like, facebook_share and
                    // facebook_invite.
                    if (promotionDetail.promotionCondition.handler.startsWith("facebook")) {
                        handlerFBPromotion(promotionDetail);
                        isFacebookHandler = true;
                    } else if (promotionDetail.promotionCondition.handler.startsWith("user_reference_code")) {
                        promotionRefCodeList.add(promotionDetail);
                    } else if (promotionDetail.promotionCondition.handler.startsWith("cross_game")) {
                        // Each cross-game entry is also registered with SDKInfoManager as an
                        // unclaimed, uninstalled app before being listed.
                        initPromotionApp(promotionDetail);
                        crossGamePromotionList.add(promotionDetail);
                    } else {
                        commonPromotionList.add(promotionDetail);
                    }
                }
            }

            // In default mode, the first entry opens directly, unless a Facebook entry exists;
            // then the Facebook cards stay and only the title changes. An empty list, or a first
            // entry without a condition, opens nothing.
            if (showDefaultPromotion) {
                if (!isFacebookHandler) {
                    if (promotionDetailsList.isEmpty() || promotionDetailsList.get(0).promotionCondition == null) return;
                    showShowDefaultPromotion(promotionDetailsList.get(0), true);
                } else {
                    setTitle(rootView.findViewById(R.id.title),
                            getString(R.string.facebook_promotion));
                }
            } else {
                if (promotionRefCodeList.size() > 0) {
                    // The free-gifts button becomes visible only when referral-code entries exist.
                    rootView.findViewById(R.id.btnFreeGifts).setVisibility(View.VISIBLE);
                    handlerRefCodePromotion();
                } else if (crossGamePromotionList.size() > 0) {
                    handlerCrossGamePromotion();
                } else if (commonPromotionList.size() > 0) {
                    handlerCommonPromotion();
                }
            }
        }
    }

    /**
     * Routes one entry by its handler prefix; a handler matching none of the prefixes does
     * nothing. The title comes from the first entry of promotionDetailsList, not from the given
     * promotion; this matches only because the one caller passing true passes that first entry.
     * promotionCondition must be non-null, which the callers ensure.
     */
    private void showShowDefaultPromotion(PromotionDetails promotion, boolean showTitle) {
        if (showTitle) {
            setTitle(rootView.findViewById(R.id.title), promotionDetailsList.get(0).name);
        }
        Bundle data = new Bundle();
        String handler = promotion.promotionCondition.handler;
        // The web link is read from fbConditionParam.link, so a web entry without a condition
        // param throws here.
        if (handler.startsWith("web")) {
            data.putString("WEB_LINK", promotion.promotionCondition.
                    fbConditionParam.link);
            data.putString("PROMOTION_TITLE", promotion.name);
            getHostActivity().setView(WebPromotionFragment.newInstance(), true, data);
        } else if (handler.startsWith("lucky_round")) {
            // The lucky wheel screen gets the condition id, promotion id, name and wheel data so
            // it can report the condition itself.
            data.putString("LUCKY_WHEEL_CONDITION_ID", promotion.promotionCondition.
                    id);
            data.putString("LUCKY_WHEEL_PROMOTION_ID", promotion.id);
            data.putString("LUCKY_WHEEL_PROMOTION_NAME", promotion.name);
            data.putSerializable("LUCKY_WHEEL_DATA", promotion.promotionCondition.
                    fbConditionParam.luckyWheel);
            getHostActivity().setView(PromotionLuckyWheelFragment.newInstance(), true, data);
        } else if (handler.startsWith("facebook")) {
            // In default mode this adds a second card for the first Facebook entry, since bindData
            // has already added one.
            handlerFBPromotion(promotion);
        } else if (handler.startsWith("user_reference_code")) {
            // Referral-code and cross-game entries open the whole list built by bindData, not just
            // this entry.
            handlerRefCodePromotion();
        } else if (handler.startsWith("cross_game")) {
            handlerCrossGamePromotion();
        }
    }

    /**
     * Copies the store package, game id, condition and promotion ids and UTM source from the
     * condition parameters; a cross-game entry without fbConditionParam throws here.
     */
    private void initPromotionApp(final PromotionDetails promotionDetail) {
        PromotionApp promotionApp = new PromotionApp();
        promotionApp.packageName = promotionDetail.promotionCondition.fbConditionParam.GPId;
        promotionApp.claimed = 0;
        promotionApp.installed = 0;
        promotionApp.gameId = promotionDetail.promotionCondition.fbConditionParam.gameId;
        promotionApp.conditionId = promotionDetail.promotionCondition.id;
        promotionApp.promotionId = promotionDetail.id;
        promotionApp.utmSource = promotionDetail.promotionCondition.fbConditionParam.utmSource;
        SDKInfoManager.getInstance().addPromotionApp(promotionApp);
    }

    private void handlerCrossGamePromotion() {
        lvPromotion.setVisibility(View.VISIBLE);
        CrossPromotionAdapter crossPromotionAdapter = new CrossPromotionAdapter(getHostActivity(), crossGamePromotionList);
        lvPromotion.setAdapter(crossPromotionAdapter);
    }

    private void handlerCommonPromotion() {
        lvPromotion.setVisibility(View.VISIBLE);
        // Common promotion items are shown with no divider between them.
        lvPromotion.setDividerHeight(0);
        ComonPromotionAdapter commonPromotionAdapter = new ComonPromotionAdapter(getHostActivity(), commonPromotionList);
        lvPromotion.setAdapter(commonPromotionAdapter);
        lvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Passing false keeps the current screen title when an item is opened from the
                // list.
                showShowDefaultPromotion(commonPromotionList.get(position), false);
            }
        });
    }

    private void handlerRefCodePromotion() {
        lvPromotion.setVisibility(View.VISIBLE);
        RefCodeAdapter refCodeAdapter = new RefCodeAdapter(getHostActivity(), promotionRefCodeList);
        lvPromotion.setAdapter(refCodeAdapter);
        lvPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Referral-code entries are completed through a code input dialog for the tapped
                // item.
                InputPromotionDialog inputPromotionDialog = new InputPromotionDialog(getHostActivity(),
                        promotionRefCodeList.get(position));
                inputPromotionDialog.show();
            }
        });

    }

    /**
     * Inflates one card per Facebook entry and appends it to fbPromotionContainer. Only the view
     * matching the handler is made visible and tagged with the promotion, and onClick reads that
     * tag. A handler starting with "facebook" that matches none of the three action prefixes still
     * adds a card, but its views carry no tag, so clicks on it do nothing.
     */
    private void handlerFBPromotion(PromotionDetails promotion) {
        View vPromotionItem = getActivity().getLayoutInflater().inflate(R.layout.layout_fb_promotion,
                fbPromotionContainer, false);
        // Listeners go on both buttons before the type is known; onClick ignores whichever one has
        // no tag.
        vPromotionItem.findViewById(R.id.fbShareView).setOnClickListener(this);
        vPromotionItem.findViewById(R.id.fbInviteView).setOnClickListener(this);
        if (!Utils.isEmpty(promotion.name)) {
            ((TextView) vPromotionItem.findViewById(R.id.fbAction)).setText(promotion.name);
        } else {
            vPromotionItem.findViewById(R.id.fbAction).setVisibility(View.GONE);
        }

        if (promotion.promotionDescription != null
                && !Utils.isEmpty(promotion.promotionDescription.text)) {
            ((TextView) vPromotionItem.findViewById(R.id.fbActionDes)).setText(promotion.promotionDescription.text);
        } else {
            vPromotionItem.findViewById(R.id.fbActionDes).setVisibility(View.GONE);
        }
        if (promotion.promotionCondition.handler.startsWith(FB_ACTION_LIKE)) {
            LikeView likeView = (LikeView) vPromotionItem.findViewById(R.id.fbLikeView);
            likeView.setOnClickListener(this);
            likeView.setForegroundColor(Color.BLACK);
            // The inner like button stays disabled until the LikeView itself is clicked
            LinearLayout likeContainer = (LinearLayout) likeView.getChildAt(0);
            for (int index = 0; index < likeContainer.getChildCount(); index++) {
                View item = likeContainer.getChildAt(index);
                if (item instanceof LikeButton) {
                    item.setClickable(false);
                    break;
                }
            }

            // The like target is set only when a link is present; without one the LikeView has no
            // object to like.
            if (promotion.promotionCondition.fbConditionParam != null
                    && !Utils.isEmpty(promotion.promotionCondition.fbConditionParam.link)) {
                likeView.setOnErrorListener(this);
                likeView.setObjectIdAndType(
                        promotion.promotionCondition.fbConditionParam.link,
                        LikeView.ObjectType.OPEN_GRAPH);
            }
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
            vPromotionItem.findViewById(R.id.fbLikeView).setVisibility(View.VISIBLE);
            vPromotionItem.findViewById(R.id.fbShareView).setVisibility(View.GONE);
            vPromotionItem.findViewById(R.id.fbInviteView).setVisibility(View.GONE);
            // onClick reads this tag to recover the promotion for the like.
            likeView.setTag(promotion);
        } else if (promotion.promotionCondition.handler.startsWith(FB_ACTION_SHARE)) {
            vPromotionItem.findViewById(R.id.fbLikeView).setVisibility(View.GONE);
            vPromotionItem.findViewById(R.id.fbInviteView).setVisibility(View.GONE);
            vPromotionItem.findViewById(R.id.fbShareView).setVisibility(View.VISIBLE);
            ((TextView) vPromotionItem.findViewById(R.id.fbShareView)).setText("Share on facebook");
            vPromotionItem.findViewById(R.id.fbShareView).setTag(promotion);
        } else if (promotion.promotionCondition.handler.startsWith(FB_ACTION_INVITE)) {
            vPromotionItem.findViewById(R.id.fbLikeView).setVisibility(View.GONE);
            vPromotionItem.findViewById(R.id.fbInviteView).setVisibility(View.VISIBLE);
            vPromotionItem.findViewById(R.id.fbShareView).setVisibility(View.GONE);
            ((TextView) vPromotionItem.findViewById(R.id.fbInviteView)).setText("Invite friends");
            vPromotionItem.findViewById(R.id.fbInviteView).setTag(promotion);
        }
        // Cards accumulate in the container; nothing here removes earlier ones.
        fbPromotionContainer.addView(vPromotionItem);
    }


    /**
     * Sends the post id as JSON, for example {"post_id":"123_456"}, as the condition's extra data.
     * The condition id comes from the field set by the last click, and the promotion id comes from
     * the callback parameter.
     */
    @Override
    public void onShareSuccess(Sharer.Result result, String promotionId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("post_id", result.getPostId());
            Log.e("post_id", String.valueOf(result.getPostId()));
            updateCondition(conditionId, jsonObject.toString(), promotionId);
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    /**
     * Builds one object per recipient. For example, recipients a and b give
     * [{"recipient_id":"a"},{"recipient_id":"b"}]. Any exception, including a null recipient list
     * in the for-each loop, is only logged, and no report is sent.
     */
    @Override
    public void onInviteSuccess(GameRequestDialog.Result result, String promotionId) {
        try {
            List<String> recipientIds = result.getRequestRecipients();
            JSONArray jsonArray = new JSONArray();
            int index = 0;
            for (String fbId : recipientIds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("recipient_id", fbId);
                jsonArray.put(index++, jsonObject);
            }
            updateCondition(conditionId, jsonArray.toString(), promotionId);
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    /**
     * Only tagged views act. Any exception from a missing description or condition parameter is
     * logged, and no Facebook action starts.
     */
    @Override
    public void onClick(View v) {
        try {
            PromotionDetails promotion = (PromotionDetails) v.getTag();
            if (promotion != null) {
                // The ids are stored before the action starts so the asynchronous success
                // callbacks report this card's condition.
                conditionId = promotion.promotionCondition.id;
                promotionId = promotion.id;
                if (v.getId() == R.id.fbShareView) {
                    setAction(SHARE_ACTION);
                    facebookAction.shareYourContentOnFacebook(promotion.promotionDescription.text,
                            promotion.promotionCondition.fbConditionParam.link,
                            promotion.id);
                } else if (v.getId() == R.id.fbInviteView) {
                    setAction(INVITE_ACTION);
                    facebookAction.inviteFBUSer(
                            promotion.promotionCondition.fbConditionParam.inviteTitle,
                            promotion.promotionCondition.fbConditionParam.inviteMessage,
                            promotion.id);
                } else if (v.getId() == R.id.fbLikeView) {
                    // Forwards the click to the inner LikeButton, which is made clickable only
                    // now; handlerFBPromotion disables it when the card is built.
                    setAction(LIKE_ACTION);
                    LikeView likeView = (LikeView) v;
                    LinearLayout likeContainer = (LinearLayout) likeView.getChildAt(0);
                    for (int index = 0; index < likeContainer.getChildCount(); index++) {
                        View item = likeContainer.getChildAt(index);
                        if (item instanceof LikeButton) {
                            item.setClickable(true);
                            item.performClick();
                            break;
                        }
                    }
                }
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    /**
     * The like id is sent as the extra data unless the last action chosen was share or invite.
     */
    @Override
    public void onLikeActionResponse(String id) {
        if (getAction() != SHARE_ACTION && getAction() != INVITE_ACTION) {
            updateCondition(conditionId, id, promotionId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host stops reporting like results to this screen once it is gone.
        getHostActivity().setLikeListener(null);
    }

    @Override
    public void onBackPress() {

    }

    /**
     * LikeView errors are only logged and are not shown to the user.
     */
    @Override
    public void onError(FacebookException e) {
        MiteRexSDKDebug.logExeption(e);
    }
}
