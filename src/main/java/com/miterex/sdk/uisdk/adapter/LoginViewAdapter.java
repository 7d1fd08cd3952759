/*
 * Shows one styled MMButtonView per login type in a caller-supplied list of Integer codes, each
 * with its own background, text colour and label. Clicks are forwarded to a HandleClick listener
 * with the matching Constant.LoginType code. The list is kept in this class rather than handed to
 * ArrayAdapter, so getCount is overridden to read it.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.uisdk.widget.MMButtonView;

import java.util.ArrayList;

public class LoginViewAdapter extends ArrayAdapter<Integer>{
    /**
     * Replaced by the constructor's list without copying, so later changes the caller makes to
     * that list show after notifyDataSetChanged.
     */
    private ArrayList<Integer> mData = new ArrayList<>();
    private Context context;
    private int resource;
    private HandleClick handleClick;

    public LoginViewAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<Integer> mData) {
        // No list is passed up, so ArrayAdapter's own list stays empty and mData alone drives the
        // rows.
        super(context, resource);
        this.mData = mData;
        this.context = context;
        this.resource = resource;
    }

    /**
     * Must be called before any button is tapped; each listener calls handleClick directly, so a
     * null one throws at click time.
     */
    public void setHandleClick(HandleClick handleClick) {
        this.handleClick = handleClick;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The caller's layout must contain an MMButtonView with id mybutton; nothing is
            // cached, so the lookup below runs on every bind.
            convertView = LayoutInflater.from(context).inflate(resource ,parent,false);
        }
        MMButtonView mmButtonView =  (MMButtonView) convertView.findViewById(R.id.mybutton);
        // Only the four login types are styled; any other value leaves the recycled view as it was,
        // and a null entry throws on unboxing.
        switch (mData.get(position)) {
            case Constant.LoginType.MYID:
                mmButtonView.setBackgroundResource(R.drawable.button_myid_selector);
                mmButtonView.setTextColor(context.getResources().getColor(R.color.white_color));
                mmButtonView.setText(context.getResources().getString(R.string.MyID));
                // Listeners are reset on each bind so a recycled button reports the code of its
                // current type.
                mmButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick.OnClick(Constant.LoginType.MYID);
                    }
                });
                break;
            case Constant.LoginType.MYCHAT:
                mmButtonView.setBackgroundResource(R.drawable.button_mychat_selector);
                mmButtonView.setTextColor(context.getResources().getColor(R.color.button_myid));
                mmButtonView.setText(context.getResources().getString(R.string.MyChat));
                mmButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick.OnClick(Constant.LoginType.MYCHAT);
                    }
                });
                break;

            case Constant.LoginType.FACEBOOK:
                mmButtonView.setBackgroundResource(R.drawable.button_facebook_selector);
                mmButtonView.setTextColor(context.getResources().getColor(R.color.white_color));
                mmButtonView.setText(context.getResources().getString(R.string.Facebook));
                mmButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick.OnClick(Constant.LoginType.FACEBOOK);
                    }
                });
                break;

            case Constant.LoginType.QUICK_LOGIN:
                mmButtonView.setBackgroundResource(R.drawable.button_quick_login_selector);
                mmButtonView.setTextColor(context.getResources().getColor(R.color.white));
                mmButtonView.setText(context.getResources().getString(R.string.QuickLogin));
                mmButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick.OnClick(Constant.LoginType.QUICK_LOGIN);
                    }
                });
                break;

        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Receives one of the four Constant.LoginType codes set in getView.
     */
    public interface HandleClick {
        void OnClick(int buttonId);
    }
}
