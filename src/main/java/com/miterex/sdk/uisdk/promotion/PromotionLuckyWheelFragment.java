/*
 * Shows a lucky-wheel promotion passed in through the fragment arguments and lets the user spin it
 * against the server. onCreate reads the wheel data, the promotion id, the condition id and the
 * name. onViewCreated then fetches the background and each item icon off the main thread and fills
 * the wheel and the remaining-spin counter. A tap uses up one local spin, asks the server for the
 * result and, when the user status is 0, spins the wheel to the segment of the returned gift. The
 * clickable flag blocks further taps until the wheel stops, the request fails or the spin is
 * refused.
 */
package com.miterex.sdk.uisdk.promotion;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.lazyload.SingleImageLoader;
import com.miterex.sdk.model.local.promotion.LuckyWheel;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.dialog.WebViewDialog;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.uisdk.widget.luckywheel.LuckyWheelView;
import com.miterex.sdk.uisdk.widget.luckywheel.model.LuckyItem;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PromotionLuckyWheelFragment extends PromotionBaseFragment {
    /**
     * Wheel status value that blocks spinning.
     */
    public static final int STATUS_NOT_ALLOW = -1;
    /**
     * Argument keys that onCreate reads. A caller puts the wheel data, the ids and the name in a
     * Bundle under these keys.
     */
    public static final String LUCKY_WHEEL_DATA = "LUCKY_WHEEL_DATA";
    public static final String LUCKY_WHEEL_PROMOTION_ID = "LUCKY_WHEEL_PROMOTION_ID";
    public static final String LUCKY_WHEEL_CONDITION_ID = "LUCKY_WHEEL_CONDITION_ID";
    public static final String LUCKY_WHEEL_PROMOTION_NAME = "LUCKY_WHEEL_PROMOTION_NAME";
    private LuckyWheelView luckyWheelView;
    private View btnHelp;
    private MMTextView tvNumberOfRoundAvariable;
    /**
     * Local count of spins left. It is set from luckyRoundCount once the items load, and it goes
     * down on each accepted tap before the server answers.
     */
    private int roundAvalible = 0;
    private LuckyWheel luckyWheel;
    /**
     * Guards against double taps. A tap clears it, and it is set again when the wheel stops, when
     * the request fails, or when a spin is refused up front.
     */
    private boolean clickable = true;
    private String conditionId;
    private String promotionId;
    private String promotionName;
    private SingleImageLoader imageLoader;

    /**
     * Built in the background in the same order as luckyItemResList, so an index from
     * getTargetIndex points to the same segment that setData draws.
     */
    List<LuckyItem> luckyItemList = new ArrayList<>();

    public static PromotionLuckyWheelFragment newInstance() {
        return new PromotionLuckyWheelFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new SingleImageLoader(getHostActivity());
        // With no arguments every field stays null, and onViewCreated hides help and skips all
        // wheel setup.
        if(getArguments() != null){
            luckyWheel = (LuckyWheel) getArguments().getSerializable(LUCKY_WHEEL_DATA);
            promotionId = getArguments().getString(LUCKY_WHEEL_PROMOTION_ID);
            conditionId = getArguments().getString(LUCKY_WHEEL_CONDITION_ID);
            promotionName = getArguments().getString(LUCKY_WHEEL_PROMOTION_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucky_wheel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), promotionName);
        luckyWheelView  = (LuckyWheelView) view.findViewById(R.id.LuckyWheel);
        tvNumberOfRoundAvariable = (MMTextView) view.findViewById(R.id.numberOfRoundVariable);
        btnHelp = view.findViewById(R.id.btnHelp);
        // The help button opens the wheel's help link in a web dialog; it is hidden when there is
        // no wheel or no link.
        if(luckyWheel != null && !Utils.isEmpty(luckyWheel.helpLink))
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewDialog webViewDialog = new WebViewDialog(getContext());
                    webViewDialog.setTargetUrl(luckyWheel.helpLink);
                    webViewDialog.show();
                }
            });
        else
            btnHelp.setVisibility(View.GONE);

        if (luckyWheel != null) {
            // Images are fetched in a background step while a progress dialog is shown, and the
            // wheel is filled in onPostExecute once all of them have been fetched.
            AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
                private Bitmap pieBackground;

                @Override
                public void onPreExecute() {
                    getHostActivity().showProgressDialog(true);
                }

                @Override
                public void doInBackground() {
                    pieBackground = imageLoader.getBitmap(luckyWheel.background);
                    for(int i = 0; i< luckyWheel.luckyItemResList.size();i++){
                        LuckyItem luckyItem = new LuckyItem();
                        luckyItem.id = luckyWheel.luckyItemResList.get(i).id;
                        luckyItem.text = luckyWheel.luckyItemResList.get(i).name;
                        luckyItem.icon = imageLoader.getBitmap(luckyWheel.luckyItemResList.get(i).image);
                        luckyItemList.add(luckyItem);
                    }
                }

                @Override
                public void onPostExecute() {
                    getHostActivity().dismissProgressDialog();
                    // The counter is set only after loading finishes, so any tap before then sees
                    // roundAvalible 0 and gets the not-available message.
                    roundAvalible = luckyWheel.luckyRoundCount;
                    updateRoundVariable(roundAvalible);
                    luckyWheelView.setLuckyWheelBackgrouldBitmap(pieBackground);
                    luckyWheelView.setData(luckyItemList);
                    luckyWheelView.setLuckyWheelCursorImage(R.drawable.ic_new_cursor);
                }
            });

            // Called when the wheel stops. The object is the PromotionConditionRes that was passed
            // to startLuckyWheelWithTargetIndex.
            luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
                @Override
                public void LuckyRoundItemSelected(int index, Object object) {
                    try{
                        // Set first, so that if the cast or the dialog code throws and is caught
                        // below, the user can still tap again.
                        clickable = true;
                        PromotionConditionRes promotionConditionRes = (PromotionConditionRes) object;
                        if (!Utils.isEmpty(promotionConditionRes.getDescription())) {
                            // The label shows the server's remaining count; the roundAvalible
                            // field keeps its locally decremented value.
                            updateRoundVariable(promotionConditionRes.getLuckyRoundCount());
                            MessageDialog messageDialog = new MessageDialog(getHostActivity(), false, true);
                            messageDialog.setTitle(promotionName);
                            messageDialog.setMessage(promotionConditionRes.getDescription());
                            messageDialog.show();
                        }
                    }catch (Exception exp){
                        MiteRexSDKDebug.logExeption(exp);
                    }

                }
            });

            luckyWheelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickable) {
                        clickable = false;
                        if(luckyWheel.status != STATUS_NOT_ALLOW && luckyWheel != null && roundAvalible > 0) {
                            // The count goes down before the request is sent and is not restored
                            // on error. For example, with 3 spins a tap shows "Spin: 2" straight
                            // away.
                            updateRoundVariable(--roundAvalible);
                            PromotionConditionReq promotionConditionReq = new PromotionConditionReq(promotionId, conditionId, CacheUtils.getMytoken(), "");
                            new RequestAsyncTask<PromotionConditionRes>(getHostActivity(), PromotionConditionRes.class, new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
                                @Override
                                public void onSuccess(final PromotionConditionRes promotionConditionRes) {
                                    MiteRexSDKDebug.logMessage(String.valueOf(promotionConditionRes.getUserStatus()));
                                    // A user status of 0 lets the spin go ahead; any other value
                                    // shows the not-available message instead of spinning.
                                    if (promotionConditionRes.getUserStatus() == 0) {
                                        // Random spin length of 15 to 24 turns, so each spin looks
                                        // different before it stops on the target.
                                        luckyWheelView.setRound(getRandomRound());
                                        // The target is the position of the server's gift id in
                                        // luckyItemList, or -1 when no item matches.
                                        luckyWheelView.startLuckyWheelWithTargetIndex(getTargetIndex(promotionConditionRes.getGiftId()), promotionConditionRes);
                                    } else {
                                        showMessage(getString(R.string.spin_not_available));
                                    }
                                }

                                @Override
                                public void onError(ErrorRes errorRes) {
                                    clickable = true;
                                    handleCommonErrorRequest(errorRes);
                                }
                            }).execute(promotionConditionReq);
                        }else {
                            clickable = true;
                            showMessage(getString(R.string.spin_not_available));
                        }
                    }

                }
            });
        }
    }

    /**
     * Linear search returning the position of the first item whose id equals giftId. For example,
     * ids [a, b, c] with giftId "b" return 1. If an item id is null, the exception is swallowed
     * and the method returns -1.
     */
    private int getTargetIndex(final String giftId){
        int index = 0;
        try {
            for (LuckyItem luckyItem : luckyItemList) {
                if(luckyItem.id.equals(giftId)){
                    return index;
                }
                index ++;
            }
        } catch (Exception e) {

        }
        return -1;
    }

    private void updateRoundVariable(int roundRemain){
        // The label is updated only when wheel data is present.
        if(luckyWheel != null)
            tvNumberOfRoundAvariable.setMyanmarText("Spin: " + String.valueOf(roundRemain));
    }

    private int getRandomRound(){
        Random ran = new Random();
        // nextInt(10) returns 0 to 9, so the result is 15 to 24.
        return ran.nextInt(10) + 15; // return round from 15 to 24 round
    }

    @Override
    public void onBackPress() {

    }
}
