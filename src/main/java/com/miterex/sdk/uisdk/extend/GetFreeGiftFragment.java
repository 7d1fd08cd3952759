/*
 * Shows the user's referral code with an invitation title and text, and lets the user copy the
 * code or share a message. When the view is created, the cached session token is sent in a
 * ReferenceCodeReq; the response is kept in a field that both button handlers read later. The code
 * field is filled only when the response has a non-empty code.
 */
package com.miterex.sdk.uisdk.extend;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.ReferenceCodeReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ReferenceCodeRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.ButtonHelper;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

public class GetFreeGiftFragment extends BaseFragment {

  private EditText editCode;
  private MMTextView tvCopy;
  /**
   * Stays null until the request succeeds; both buttons depend on it.
   */
  private ReferenceCodeRes referenceCodeRes;
  private MMTextView tvTitle;
  private MMTextView tvContent;

  public GetFreeGiftFragment() {
  }

  public static Fragment newInstance() {
    return new GetFreeGiftFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_get_more_gift, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(view.findViewById(R.id.title), getString(R.string.free_gifts));
    editCode = (EditText) view.findViewById(R.id.code);
    tvTitle = (MMTextView) view.findViewById(R.id.titleInvite);
    tvContent = (MMTextView) view.findViewById(R.id.contentInvite);

    tvCopy = (MMTextView) view.findViewById(R.id.btnCopyCode);
    // Applies ButtonHelper's state setup to the copy text view so that it acts as a button.
    ButtonHelper.setStateToView(tvCopy);
    tvCopy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Nothing happens when the response has not arrived yet or has an empty code.
        if (referenceCodeRes != null && !Utils.isEmpty(referenceCodeRes.getCode())) {
          ClipboardManager clipboard = (ClipboardManager) getHostActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
          // The label "Copy Code" describes the clip; only the code itself is copied as plain
          // text.
          ClipData clip = ClipData.newPlainText("Copy Code", referenceCodeRes.getCode());
          clipboard.setPrimaryClip(clip);
          UIUtils.showToast("Code copied");
        }
      }
    });


    view.findViewById(R.id.shareCode).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap before the response arrives throws inside this try on the null field, and the
        // catch ends the tap with no action.
        try{
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          // The response's message is shared, not just the code.
          sendIntent.putExtra(Intent.EXTRA_TEXT, referenceCodeRes.getMessage());
          sendIntent.setType("text/plain");
          // The chooser lets the user pick which app receives the text.
          startActivity(Intent.createChooser(sendIntent, "Share"));
        }catch (Exception e){
        }
      }
    });

    // The request is sent each time the view is created, using the token cached by CacheUtils.
    ReferenceCodeReq req = new ReferenceCodeReq(CacheUtils.getMytoken());
    new RequestAsyncTask<>(getHostActivity(), ReferenceCodeRes.class, new RequestAsyncTask.OnRequestResponse<ReferenceCodeRes>() {
      @Override
      public void onSuccess(ReferenceCodeRes response) {
        // The response is stored before anything else so that the copy and share handlers can use
        // it.
        referenceCodeRes = response;
        if (response != null && !Utils.isEmpty(referenceCodeRes.getCode())) {
          editCode.setText(referenceCodeRes.getCode());
        }
        // The title and content are set with setMyanmarText, not plain setText.
        tvTitle.setMyanmarText(referenceCodeRes.getTitle());
        tvContent.setMyanmarText(referenceCodeRes.getContent());
      }

      @Override
      public void onError(ErrorRes errorRes) {
        // Errors go to the shared BaseFragment handler, and the field stays null.
        handleCommonErrorRequest(errorRes);
      }
    }).execute(req);

  }
}
