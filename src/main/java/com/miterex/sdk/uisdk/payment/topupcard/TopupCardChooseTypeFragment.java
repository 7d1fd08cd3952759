/*
 * Lists the top-up card types read from the cached payment gate and lets the user pick one.
 * onViewCreated walks the "child" array under "card" and turns each entry into a TopUpCard. It
 * adds a row only for entries whose type is "card", and bindData fills that row's icon, name and
 * optional promotion label. Each row carries its TopUpCard as a tag, and onClick reads it back to
 * open TopupCardFragment with the card and payType in one bundle.
 */
package com.miterex.sdk.uisdk.payment.topupcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupCardChooseTypeFragment extends BaseFragment
        implements View.OnClickListener, LoginActivity.BackPressListener
{
    /**
     * Read from ARG_PAY_TYPE in onCreate and forwarded unchanged to the next screen; newInstance
     * sets no arguments, so with none present it stays 0.
     */
    private int payType;
    private boolean isAddMoreCoin;
    private LinearLayout llTopUpCardContainer;
    private MultipleImageLoader multipleImageLoader;

    public static TopupCardChooseTypeFragment newInstance()
    {
        return new TopupCardChooseTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            isAddMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
        }
        // Registers this fragment with the host so back presses reach onBackPress, whose body here
        // is empty.
        getHostActivity().setBackPressListener(this);
        // Created in onCreate, before any view exists, because bindData uses it for every row's
        // icon.
        multipleImageLoader = new MultipleImageLoader(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_topup_card_choose_type, container, false);
    }

    private void bindData(TopUpCard topUpcardData, View view)
    {
        if (topUpcardData == null || view == null)
            return;
        ImageView cardIcon = view.findViewById(R.id.icon_topup_card);
        multipleImageLoader.DisplayImage(topUpcardData.image, cardIcon);

        TextView cardName = view.findViewById(R.id.topup_card_name);
        cardName.setText(topUpcardData.displayName);

        // Only a non-empty promotion makes the sale-off label visible and sets its text; otherwise
        // the label keeps the visibility its layout gives it.
        if (topUpcardData != null && !Utils.isEmpty(topUpcardData.promotion))
        {
            LabelTextView labelTextView = view.findViewById(R.id.saleoff);
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setLabelText(topUpcardData.promotion);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.topup_card));
        llTopUpCardContainer = view.findViewById(R.id.top_up_card_container);

        try
        {
            // getJSONObject and getJSONArray throw JSONException when "card" or "child" is absent,
            // so the catch below logs it and the list stays empty. A non-object entry also throws,
            // which ends the loop but keeps the rows already added.
            JSONArray topupCard = CacheUtils.getPaymentGate().getJSONObject("card").getJSONArray("child");
            for (int i = 0; i < topupCard.length(); i++)
            {
                // Inflated with attachToRoot false so the row joins the container only if it
                // passes the type check below.
                View topupcardItemView = getActivity().getLayoutInflater().inflate(R.layout.item_top_up_card, llTopUpCardContainer, false);
                topupcardItemView.setOnClickListener(this);
                HelpView helpView = topupcardItemView.findViewById(R.id.help_top_up_card);

                TopUpCard topUpCardObj = new TopUpCard();
                JSONObject topUpcardData = topupCard.getJSONObject(i);

                topUpCardObj.name = topUpcardData.optString("name");
                topUpCardObj.displayName = topUpcardData.optString("displayName");
                topUpCardObj.type = topUpcardData.optString("type");
                topUpCardObj.image = topUpcardData.optString("image");
                topUpCardObj.promotion = topUpcardData.optString("promotion");
                try
                {
                    // optJSONArray returns null when the key is missing or is not an array, so
                    // toString throws and fields keeps its default value.
                    topUpCardObj.fields = topUpcardData.optJSONArray("fields").toString();
                } catch (Exception e)
                {
                    // card has no "fields" array
                }
                // optString gives "" for a missing type, so those entries are dropped along with
                // every other type, and their inflated row is discarded.
                if (topUpCardObj.type.equals("card"))
                {
                    helpView.setTag(topUpCardObj);
                    // onClick reads this tag back to know which card was chosen.
                    topupcardItemView.setTag(topUpCardObj);
                    bindData(topUpCardObj, topupcardItemView);
                    llTopUpCardContainer.addView(topupcardItemView);
                }
            }

        } catch (JSONException e)
        {
            MiteRexSDKDebug.logExeption(e);
        }
    }

    @Override
    public void onClick(View v)
    {
        // A view with no tag gives null and the click is ignored.
        TopUpCard topUpCard = (TopUpCard) v.getTag();
        if (topUpCard != null)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_PAY_TYPE", payType);
            bundle.putSerializable(TopupCardFragment.TOP_UP_CARD_OBJECT, topUpCard);
            // The same bundle serves both as the new fragment's arguments and as the bundle passed
            // to setView.
            getHostActivity().setView(TopupCardFragment.newInstance(bundle), true, bundle);
        }
    }

    @Override
    public void onBackPress()
    {
    }
}
