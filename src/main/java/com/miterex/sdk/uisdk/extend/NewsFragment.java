/*
 * Shows the fan page URL cached in CacheUtils in a JavaScript-enabled WebView under a News title.
 * The URL is read each time the view is created, so a changed config is picked up on the next
 * view. An empty URL hides the WebView and the progress bar and shows the status text instead. The
 * progress bar is hidden when a page finishes and is never shown again.
 */
package com.miterex.sdk.uisdk.extend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

/**
 * News screen: the game's fan page (from the app config) in a web view.
 */
public class NewsFragment extends BaseFragment {
    /**
     * Kept as a field so onDestroyView can stop it; it is set even on the empty-URL path, which
     * never loads anything.
     */
    private WebView webView;

    public static Fragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.news));
        webView = (WebView) view.findViewById(R.id.webView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressLoading);
        TextView tvStatus = (TextView) view.findViewById(R.id.newsStatus);

        String url = CacheUtils.getFanPageUrl();
        if (Utils.isEmpty(url)) {
            // No fan page in the config: say so instead of showing a blank page.
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tvStatus.setVisibility(View.VISIBLE);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // There is no onPageStarted, so later navigations inside the page load without the
                // bar.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // Stopped before super.onDestroyView tears the view down.
        webView.stopLoading();
        super.onDestroyView();
    }

    /**
     * Empty: this fragment adds nothing of its own when back is pressed.
     */
    @Override
    public void onBackPress() {
    }
}
