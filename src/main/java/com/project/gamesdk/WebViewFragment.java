/*
 * Hosts a WebView that opens the URL given to newInstance. The URL is stored in the arguments and
 * read in onCreate. It is loaded at the end of onViewCreated, after cookies are switched on, the
 * settings are configured and the navigation client is installed. A link whose host equals the
 * initial URL's host is loaded explicitly with loadUrl. For other hosts the client returns false
 * and the WebView continues its default handling. onDestroyView stops any load in progress before
 * the view is torn down.
 */
package com.project.gamesdk;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.LayoutRes;

public class WebViewFragment extends BaseFragment {
    private static final String ARG_INITIAL_URL = "ARG_INITIAL_URL";
    private String initialUrl;

    public static WebViewFragment newInstance(String url){
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // getString returns null when the key is absent, so initialUrl is non-null only when
            // the fragment was built by newInstance with a URL.
            initialUrl = getArguments().getString(ARG_INITIAL_URL);
        }
    }

    private WebView webView;

    @LayoutRes
    @Override
    protected int getLayoutRes() {
        return R.layout.sdk_fragment_webview;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);

        // Cookies are enabled and syncing is started before the first load, so the initial page
        // can already set them.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // A fixed user agent from Constants replaces the WebView default for every request from
        // this view.
        webSettings.setUserAgentString(Constants.USER_AGENT);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The host comparison uses String.equals, so it is exact and case-sensitive. A
                // subdomain of the initial host counts as a different host and falls through to
                // return false.
                Uri currentUri = Uri.parse(url);
                if(currentUri != null){
                    Uri initialUri = Uri.parse(initialUrl);
                    // Keep navigation on the initial host inside this WebView
                    if(currentUri.getHost() != null && currentUri.getHost().equals(initialUri.getHost())){
                        webView.loadUrl(url);
                        return true;
                    }
                }
                return false;
            }
        });

        webView.loadUrl(initialUrl);
    }

    @Override
    public void onDestroyView() {
        // Calling stopLoading before super tears down the view keeps pending loads from continuing
        // after the fragment's view is gone.
        webView.stopLoading();
        super.onDestroyView();
    }

}
