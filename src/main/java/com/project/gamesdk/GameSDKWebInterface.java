/*
 * Bridge that a WebView page reaches as window.GameSDK once GameSDK.setupWebView installs it. A
 * JSON payment request becomes a GameSDK.payment call, and a logout request clears the saved
 * account and then calls the logout callback.
 */
package com.project.gamesdk;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public class GameSDKWebInterface {
    private static final String TAG = "GameSDKWebInterface";

    private PaymentCallback paymentCallback;
    private LogoutCallback logoutCallback;

    public GameSDKWebInterface(PaymentCallback paymentCallback, LogoutCallback logoutCallback) {
        this.paymentCallback = paymentCallback;
        this.logoutCallback = logoutCallback;
    }

    @JavascriptInterface
    public void showPayment(String data) {
        // Null or empty input is ignored without logging.
        if (TextUtils.isEmpty(data))
            return;

        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString returns an empty string for a missing key, so absent fields reach payment
            // as empty strings, not null.
            String appId = jsonObject.optString("appId");
            String username = jsonObject.optString("username");
            String roleId = jsonObject.optString("roleId");
            String packageId = jsonObject.optString("packageId");
            String serverId = jsonObject.optString("serverId");
            GameSDK.payment(appId, username, roleId, packageId, serverId, paymentCallback);
        } catch (Exception e) {
            // Malformed JSON is logged and dropped, and the page gets no error back.
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @JavascriptInterface
    public void logout() {
        GameSDK.logout();
        if (logoutCallback != null)
            logoutCallback.onLoggedOut();
    }
}
