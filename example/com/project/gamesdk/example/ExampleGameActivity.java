/*
 * A demo game screen that starts the SDK with an X-Game-Id header, adds one button per SDK call,
 * and reports each callback's result through show. When the intent carries serverUrl, all eight
 * API URLs are rebuilt from that base right after init, so they replace the ones init takes from
 * the sdk_*_api strings. A successful login loads the returned game URL into an embedded WebView.
 * setupWebView wires that page to the same payment callback as the Pay button.
 */
package com.project.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.project.gamesdk.AuthData;
import com.project.gamesdk.BannerDuration;
import com.project.gamesdk.GameSDK;
import com.project.gamesdk.LinkAccountCallback;
import com.project.gamesdk.PaymentCallback;
import com.project.gamesdk.SDKApiConfigs;

import java.util.HashMap;

/**
 * The game's part: a game screen that calls the SDK and shows what each callback returned. The
 * extra "serverUrl" points the SDK at a game server other than the one its sdk_*_api strings name.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Package-private rather than private so ExampleRun can click these buttons and read tvResults
     * directly.
     */
    Button btnLogin;
    Button btnPay;
    TextView tvResults;
    private WebView webGame;

    /**
     * Shared by login, Link account and Link banner, so every link result shows under the same
     * "link account:" prefix.
     */
    private final LinkAccountCallback linkAccountCallback = data -> show("link account: " + describe(data));
    /**
     * Shared by the Pay button and the web game's bridge. A null receipt or error is concatenated
     * as the text "null".
     */
    private final PaymentCallback paymentCallback = (receipt, errorMsg) ->
            show("payment: receipt=" + receipt + ", error=" + errorMsg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Game-Id", "example-game");
        GameSDK.init(this, headers);
        String serverUrl = getIntent().getStringExtra("serverUrl");
        if (serverUrl != null) {
            // Arguments go in the same order SdkTestBase uses: register, social register, login,
            // token login, guest login, update user, forgot password, then payment.
            GameSDK.updateApiConfigs(new SDKApiConfigs(serverUrl + "/register", serverUrl + "/register_social",
                    serverUrl + "/login", serverUrl + "/login_token", serverUrl + "/guest_login",
                    serverUrl + "/update_user", serverUrl + "/forgot_password", serverUrl + "/payment"));
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // webGame is assigned only further down in onCreate. The lambda reads it only after a
        // click, by which time onCreate has finished.
        btnLogin = addButton(layout, "Login", v -> GameSDK.login(data -> {
            show("login: " + describe(data));
            webGame.loadUrl(data.gameUrl);
        }, linkAccountCallback));
        btnPay = addButton(layout, "Pay", v -> {
            // With no saved login getAuthData returns null, and an empty username is sent instead.
            AuthData player = GameSDK.getAuthData();
            GameSDK.payment("example-app", player != null ? player.username : "", "role-1", "gems-100",
                    "server-1", paymentCallback);
        });
        addButton(layout, "Link account", v -> GameSDK.linkAccount(linkAccountCallback));
        addButton(layout, "Link banner", v -> GameSDK.linkAccountBanner(BannerDuration.LENGTH_LONG, linkAccountCallback));
        addButton(layout, "Debug", v -> GameSDK.showDebug());
        addButton(layout, "Logout", v -> {
            GameSDK.logout();
            show("logged out");
        });
        tvResults = new TextView(this);
        layout.addView(tvResults);
        webGame = new WebView(this);
        webGame.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first so the page can call the bridge. The third argument reports
        // the web game's own logout.
        GameSDK.setupWebView(webGame, paymentCallback, () -> show("web game logged out"));
        layout.addView(webGame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /**
     * Returns the button so the two that tests click can be kept as fields; the other call sites
     * ignore it.
     */
    private Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * Handles a null AuthData, which the link callback can receive.
     */
    private static String describe(AuthData data) {
        return data == null ? "null" : data.username + " (userId " + data.userId + ", guest " + data.isGuest + ")";
    }

    /** The web game's callbacks come on the WebView's bridge thread. */
    private void show(String result) {
        Log.i("ExampleGame", result);
        runOnUiThread(() -> tvResults.append(result + "\n"));
    }
}
