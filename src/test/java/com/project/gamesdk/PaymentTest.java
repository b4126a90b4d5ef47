/*
 * Tests GameSDK.payment for each payGate value the test game server answers with, and for error
 * answers, plus payment and logout through the web game's JavaScript bridge. pay sets the gate,
 * starts a payment as the logged-in guest, and returns the SDK screen it started. The callback
 * stores the receipt and the error in fields that the tests poll. Each test calls loginAsGuest
 * first, because pay reads authResult.username.
 */
package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

public class PaymentTest extends SdkTestBase {
    private String receipt;
    private String error;

    /** Pays as the logged-in guest and waits for the callback; the payment screen is returned. */
    private GameSDKActivity pay(int payGate) throws InterruptedException {
        // Set before the request, since the server reads it when it answers.
        server.payGate = payGate;
        GameSDK.payment("app1", authResult.username, "role1", "pack1", "server1", (r, e) -> {
            receipt = r;
            error = e;
        });
        return sdkScreen();
    }

    @Test
    public void paygateOffAlertsTheSettingsMessage() throws Exception {
        loginAsGuest();
        GameSDKActivity screen = pay(0);

        waitFor(() -> error != null);
        // With gate 0, the server's message reaches the callback as the error with no receipt. The
        // same text is shown in an alert, and the screen closes.
        assertEquals("Payments are closed for now.", error);
        assertNull(receipt);
        assertEquals(error, alert());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paygateIapBuysWithGooglePlayBilling() throws Exception {
        loginAsGuest();
        pay(1);

        // No Play Store here: Google Play Billing answers that billing is unavailable.
        waitFor(() -> error != null);
        assertNull(receipt);
        assertEquals(error, alert());
    }

    @Test
    public void paygateWebOpensThePaymentPageThatKeepsItsHost() throws Exception {
        loginAsGuest();
        GameSDKActivity screen = pay(2);
        // Gate 2 pushes a WebViewFragment after the payment request returns, so the test waits for
        // it.
        waitFor(() -> top(screen) instanceof WebViewFragment);

        WebView page = top(screen).getView().findViewById(R.id.webView);
        // The payment page URL carries the username and package ID as query parameters.
        assertEquals(server.url("/pay?username=" + authResult.username + "&packageId=pack1"), shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A URL on the server's host is loaded in the same WebView and reported as handled. A URL
        // on another host returns false.
        assertTrue(client.shouldOverrideUrlLoading(page, server.url("/pay/confirm")));
        assertEquals(server.url("/pay/confirm"), shadowOf(page).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(page, "https://bank.example.org/"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdk_btnClose).getVisibility());
        // The close button finishes the payment screen.
        click(screen, R.id.sdk_btnClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherAnswersAlertTheirMessage() throws Exception {
        loginAsGuest();
        // With gate 3, the server's message "OK" is shown in an alert.
        pay(3);
        waitFor(() -> error != null);
        assertEquals("OK", alert());

        error = null;
        // Changing authResult changes the username the next payment sends, and the server refuses
        // an unknown player with its own message.
        authResult.username = "stranger";
        pay(1);
        waitFor(() -> error != null);
        assertEquals("Unknown player.", alert());

        error = null;
        // A path the server does not serve gives the sdk_unknown_error alert.
        GameSDK.apiConfigs.paymentApiUrl = server.url("/nowhere");
        GameSDKActivity screen = pay(1);
        waitFor(() -> error != null);
        assertEquals(screen.getString(R.string.sdk_unknown_error), alert());
    }

    @Test
    public void webGameBridgeStartsPaymentAndLogsOut() throws Exception {
        loginAsGuest();
        WebView gamePage = new WebView(game);
        boolean[] loggedOut = {false};
        GameSDK.setupWebView(gamePage, (r, e) -> error = e, () -> loggedOut[0] = true);
        // setupWebView registers the bridge under the name "GameSDK".
        GameSDKWebInterface bridge = (GameSDKWebInterface) shadowOf(gamePage).getJavascriptInterface("GameSDK");

        // An empty string starts no payment screen.
        bridge.showPayment("");
        assertNull(shadowOf(game).getNextStartedActivity());
        server.payGate = 0;
        // The JSON's fields become the payment screen's extras; for example, appId is sent as
        // EXTRA_APP_ID.
        bridge.showPayment("{\"appId\":\"app1\",\"username\":\"" + authResult.username
                + "\",\"roleId\":\"r\",\"packageId\":\"p\",\"serverId\":\"s\"}");
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals("app1", started.getStringExtra(GameSDKActivity.EXTRA_APP_ID));
        sdkScreen();
        waitFor(() -> error != null);
        assertEquals("Payments are closed for now.", error);

        // The bridge's logout runs the game's logout callback and clears the saved login.
        bridge.logout();
        assertTrue(loggedOut[0]);
        assertNull(GameSDK.getAuthData());
    }
}
