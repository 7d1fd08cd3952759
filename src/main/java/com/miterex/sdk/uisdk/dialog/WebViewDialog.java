/*
 * Shows one URL in a dialog whose WebView stays on http and https pages and hands any other scheme
 * to an installed app. The URL can come before or after the dialog is created: setTargetUrl stores
 * it and loads it at once only if the WebView exists, and onCreate loads whatever was stored. Each
 * onStart sets the CacheUtils flag and posts a hide event, and each onStop clears the flag and
 * posts a show event, so every visible period is bracketed by one pair. show() then sizes the
 * window.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.model.local.event.HiddeBtnGEvent;
import com.miterex.sdk.model.local.event.ShowBtnGEvent;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

/**
 * Shows a web page in a dialog. While it is open the G button is hidden and shaking does not bring
 * it back (CacheUtils.isShowingWebView); closing shows the button again.
 */
public class WebViewDialog extends Dialog {
    /**
     * Fixed at construction and read only in show().
     */
    private final boolean fullScreen;
    /**
     * Null or empty means nothing is loaded, both here and in onCreate.
     */
    private String targetUrl;
    /**
     * Null until onCreate, which runs on the first show; onStop calls it without a check, relying
     * on that order.
     */
    private WebView webView;
    private ProgressBar progressBar;

    public WebViewDialog(Context context) {
        this(context, false);
    }

    /**
     * fullScreen makes the dialog fill the screen (ChatBot's external pages); otherwise it takes
     * the standard dialog width and most of the screen height.
     */
    public WebViewDialog(Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        // Before onCreate the URL is only stored; an empty URL leaves any current page in place.
        if (webView != null && !Utils.isEmpty(targetUrl)) webView.loadUrl(targetUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_webview);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressLoading);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in the dialog; other schemes (market:, intent:, fb:) go to the app
                // that handles them.
                if (url.startsWith("http://") || url.startsWith("https://")) return false;
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    MiteRexSDKDebug.logExeption(e);
                }
                // True means the WebView does not navigate, even when no app handled the scheme;
                // that failure is only logged.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each page start, including redirects, so the bar reappears for every
                // navigation inside the dialog.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loads a URL given through setTargetUrl before the view existed.
        if (!Utils.isEmpty(targetUrl)) webView.loadUrl(targetUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before the event is posted, so code reacting to the event already sees
        // it.
        CacheUtils.setIsShowingWebViews(true);
        EventBus.getInstance().post(new HiddeBtnGEvent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only stops loading; the page is kept, so showing the same dialog again shows it as it
        // was.
        webView.stopLoading();
        CacheUtils.setIsShowingWebViews(false);
        EventBus.getInstance().post(new ShowBtnGEvent());
    }

    @Override
    public void show() {
        super.show();
        // Copying the current attributes means only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        if (fullScreen) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
            // Example: a display 1920 px high gives a window 1536 px high.
            lp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.8f);
        }
        getWindow().setAttributes(lp);
        // Replaces the default dialog background, so only what the layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
