/*
 * Loads a promotion page, with JavaScript enabled, under the promotion's title. Both values come
 * from the arguments bundle in onCreate, before the view exists. newInstance sets no arguments, so
 * the caller must attach a bundle using the two key constants. Without a link the progress bar is
 * hidden and the WebView stays blank. Loading is stopped when the view is destroyed.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.Utils;

/**
 * A promotion whose condition is a web page: the arguments give the page ("WEB_LINK") and the
 * title ("PROMOTION_TITLE").
 */
public class WebPromotionFragment extends PromotionBaseFragment {
    /**
     * Key for the page URL; the caller must put it in the arguments before the fragment is
     * created.
     */
    public static final String WEB_LINK = "WEB_LINK";
    /**
     * Key for the title that onViewCreated passes to setTitle.
     */
    public static final String PROMOTION_TITLE = "PROMOTION_TITLE";
    private String webLink;
    private String promotionTitle;
    private WebView webView;

    public static Fragment newInstance() {
        return new WebPromotionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null: setTitle gets null and nothing is loaded.
        if (getArguments() != null) {
            webLink = getArguments().getString(WEB_LINK);
            promotionTitle = getArguments().getString(PROMOTION_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), promotionTitle);
        webView = (WebView) view.findViewById(R.id.webView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressLoading);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // Without this branch the bar would spin forever, because onPageFinished never fires when
        // nothing loads.
        if (!Utils.isEmpty(webLink)) {
            webView.loadUrl(webLink);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any load still running when the view goes away.
        webView.stopLoading();
        super.onDestroyView();
    }

    @Override
    public void onBackPress() {
    }
}
