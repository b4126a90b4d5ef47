/*
 * Static entry point a game uses to drive the SDK. init stores the host activity, sets up saved
 * preferences and the HTTP headers, and loads the default endpoint URLs from string resources, so
 * it must run before any other call. login either checks a saved token through loginByToken or
 * opens GameSDKActivity, and payment and linkAccount open that same activity on another start
 * screen. Callbacks reach GameSDKActivity through its static fields, which are set just before
 * startActivity. The saved AuthData, read through PrefUtil, decides whether login tries the token
 * or shows the login screen, and whether link-account prompts appear.
 */
package com.project.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.util.HashMap;

public class GameSDK {
    private static final String TAG = "GameSDK";

    /**
     * Endpoint URLs for the API calls. init fills it from resources, and updateApiConfigs replaces
     * the whole object from the debug screen.
     */
    public static SDKApiConfigs apiConfigs;
    /**
     * Host activity from init. It is the Context for intents, dialogs and resource strings, and
     * the banner looks up its views through it.
     */
    private static Activity gameActivity;

    private GameSDK() {
    }

    public static void init(Activity gameActivity, HashMap<String, String> headers) {
        GameSDK.gameActivity = gameActivity;
        PrefUtil.init(gameActivity);
        ApiService.init(headers);
        // setupApiConfigs reads string resources through gameActivity, so it has to run after that
        // field is set above.
        setupApiConfigs();
    }

    public static void setupWebView(WebView webView, PaymentCallback paymentCallback, LogoutCallback logoutCallback) {
        webView.addJavascriptInterface(new GameSDKWebInterface(paymentCallback, logoutCallback), "GameSDK");
    }

    /**
     * Takes the token path only when a non-empty authToken is saved. A null AuthData or an empty
     * token opens the login screen instead.
     */
    public static void login(AuthCallback authCallback, LinkAccountCallback linkAccountCallback) {
        AuthData authData = getAuthData();
        String token = authData != null ? authData.authToken : null;
        if (authData == null || TextUtils.isEmpty(token)) {
            // Ask user to login
            Intent intent = new Intent(gameActivity, GameSDKActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Callbacks travel in static fields rather than intent extras, so each login call
            // replaces the callbacks stored by an earlier one.
            GameSDKActivity.authCallback = authCallback;
            GameSDKActivity.linkAccountCallback = linkAccountCallback;
            gameActivity.startActivity(intent);
        } else {
            // Try to login with saved token
            loginByToken(token, authCallback, linkAccountCallback);
        }
    }

    /**
     * Checks a saved token with the server. On success it stores the returned account and reports
     * it. On a rejected token or a network error it clears the saved account and calls login again
     * with the same callbacks.
     */
    private static void loginByToken(String token, AuthCallback authCallback, LinkAccountCallback linkAccountCallback) {
        ApiService.loginByToken(apiConfigs.loginTokenApiUrl, token).subscribe(new SubscriberImpl<ApiResponse>() {
            @Override
            public void onNext(ApiResponse response) {
                if (response != null && response.state) {
                    Gson gson = new Gson();
                    // response.data is written back to JSON and parsed as AuthData, which turns
                    // whatever object Gson built for it into the typed model.
                    AuthData newAuthData = gson.fromJson(gson.toJson(response.data), AuthData.class);
                    // Saved before the callback, so getAuthData already returns the new account
                    // inside onAuthCompleted.
                    PrefUtil.setAuthData(newAuthData);
                    Log.i(TAG, "LoginByToken > Success");
                    if (authCallback != null)
                        authCallback.onAuthCompleted(newAuthData);
                } else {
                    // A null response is logged with a fixed message. In either failure case the
                    // saved account is cleared and login starts over.
                    String error = response != null ? response.msg : "response is null!";
                    Log.w(TAG, "LoginByToken > Fail, error: " + error);
                    GameSDK.logout();
                    GameSDK.login(authCallback, linkAccountCallback);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network and parse errors take the same recovery path as a rejected token.
                super.onError(e);
                GameSDK.logout();
                GameSDK.login(authCallback, linkAccountCallback);
            }
        });
    }

    /**
     * Only clears the stored account; no server call is made.
     */
    public static void logout() {
        PrefUtil.clearAuthData();
    }

    /**
     * Payment details go as intent extras. The screen to show is sent as the GameSDKScreen
     * ordinal, so PAYMENT is sent as 4.
     */
    public static void payment(String appId, String username, String roleId, String packageId, String serverId, PaymentCallback paymentCallback) {
        // Open Payment screen
        Intent intent = new Intent(gameActivity, GameSDKActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(GameSDKActivity.EXTRA_APP_ID, appId);
        intent.putExtra(GameSDKActivity.EXTRA_USERNAME, username);
        intent.putExtra(GameSDKActivity.EXTRA_ROLE_ID, roleId);
        intent.putExtra(GameSDKActivity.EXTRA_PACKAGE_ID, packageId);
        intent.putExtra(GameSDKActivity.EXTRA_SERVER_ID, serverId);
        intent.putExtra(GameSDKActivity.EXTRA_START_SCREEN, GameSDKScreen.PAYMENT.ordinal());
        GameSDKActivity.paymentCallback = paymentCallback;
        gameActivity.startActivity(intent);
    }

    /**
     * Only guest accounts (isGuest == 1) get the link screen. Anyone else, including when no
     * account is saved, gets onLinkAccountCompleted(null) at once.
     */
    public static void linkAccount(LinkAccountCallback linkAccountCallback) {
        AuthData authData = getAuthData();
        if (authData != null && authData.isGuest == 1) {
            // Open Link Account screen
            Intent intent = new Intent(gameActivity, GameSDKActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GameSDKActivity.EXTRA_START_SCREEN, GameSDKScreen.LINK_ACCOUNT.ordinal());
            GameSDKActivity.linkAccountCallback = linkAccountCallback;
            gameActivity.startActivity(intent);
        } else {
            if (linkAccountCallback != null)
                linkAccountCallback.onLinkAccountCompleted(null);
        }
    }

    /**
     * Shows a snackbar asking a guest to link their account, using a custom layout in place of the
     * default content. Non-guests get the same immediate null callback as in linkAccount.
     */
    public static void linkAccountBanner(BannerDuration duration, final LinkAccountCallback linkAccountCallback) {
        final AuthData authData = getAuthData();
        if (authData != null && authData.isGuest == 1) {
            // android.R.id.content is the activity's root content view. Without it there is
            // nowhere to attach the banner, so the method returns without calling the callback.
            final View view = gameActivity.findViewById(android.R.id.content);
            if (view == null) {
                Log.e("Error", "Cannot find a container view for banner to display on");
                return;
            }

            // Setup duration
            if (duration == null)
                duration = BannerDuration.LENGTH_LONG;

            final TSnackbar snackbar = TSnackbar.make(view, "", duration.getDuration());
            TSnackbar.SnackbarLayout snackbarLayout = (TSnackbar.SnackbarLayout) snackbar.getView();
            // Transparent background, so only the inflated banner layout is visible.
            snackbarLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));

            Context context = view.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with the snackbar layout as parent so it gets matching layout params, but
            // not attached yet. addView below attaches it.
            View bannerLayout = inflater.inflate(R.layout.sdk_layout_link_account_banner, snackbarLayout, false);

            TextView tvMessage = bannerLayout.findViewById(R.id.sdk_banner_tvMessage);
            Button btnLinkAccount = bannerLayout.findViewById(R.id.sdk_banner_btnLinkAccount);

            String username = authData.username;
            String message = context.getString(R.string.sdk_link_account_message, username);
            // Colours the first place the username appears in the formatted message. If username
            // bob is found at index 8, the span covers 8 to 11. An empty username matches at 0 and
            // gives an empty span. If the name is not found, plain text is shown.
            int beginIndex = message.indexOf(username);
            if (beginIndex != -1) {
                int color = context.getResources().getColor(R.color.sdk_orange);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                SpannableString spannableString = new SpannableString(message);
                int endIndex = beginIndex + username.length();
                spannableString.setSpan(foregroundColorSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvMessage.setText(spannableString, TextView.BufferType.SPANNABLE);
            } else {
                tvMessage.setText(message);
            }

            btnLinkAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the banner before opening the link screen. linkAccount checks the
                    // guest flag again at click time.
                    snackbar.dismiss();
                    GameSDK.linkAccount(linkAccountCallback);
                }
            });

            // Index 0 places the banner before the snackbar's own child views.
            snackbarLayout.addView(bannerLayout, 0);
            snackbar.show();
        } else {
            if (linkAccountCallback != null)
                linkAccountCallback.onLinkAccountCompleted(null);
        }
    }

    /**
     * Parses the message as HTML. A null or empty message shows nothing.
     */
    static void showAlert(String alert) {
        if (TextUtils.isEmpty(alert))
            return;

        AlertDialog alertDialog = new AlertDialog.Builder(gameActivity, R.style.SDK_AlertDialog)
                .setTitle(R.string.sdk_alert_title)
                .setMessage(Html.fromHtml(alert))
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();

        // Looked up after show(), because the message view exists only once the dialog is built.
        // LinkMovementMethod lets the HTML links respond to taps.
        TextView tvMessage = alertDialog.findViewById(android.R.id.message);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static AuthData getAuthData() {
        return PrefUtil.getAuthData();
    }

    public static void setupPushNotification(Context context) {
        // VERBOSE sends all OneSignal logs to logcat, and NONE shows no on-screen alerts.
        // OneSignal is then started with the app id from resources.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(context);
        // OneSignal Initialization
        OneSignal.setAppId(context.getString(R.string.onesignal_app_id));
    }

    public static void showDebug() {
        Intent intent = new Intent(gameActivity, GameSDKDebugActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gameActivity.startActivity(intent);
    }

    /**
     * Replaces the whole config object, so later calls read the new URLs.
     */
    public static void updateApiConfigs(SDKApiConfigs apiConfigs) {
        GameSDK.apiConfigs = apiConfigs;
    }

    /**
     * Defaults come from string resources, one per endpoint. updateApiConfigs can later replace
     * all of them at once.
     */
    private static void setupApiConfigs() {
        apiConfigs = new SDKApiConfigs();
        apiConfigs.registerApiUrl = gameActivity.getString(R.string.sdk_register_api);
        apiConfigs.socialRegisterApiUrl = gameActivity.getString(R.string.sdk_register_social_api);
        apiConfigs.loginApiUrl = gameActivity.getString(R.string.sdk_login_api);
        apiConfigs.loginTokenApiUrl = gameActivity.getString(R.string.sdk_login_token_api);
        apiConfigs.guestLoginApiUrl = gameActivity.getString(R.string.sdk_guest_login_api);
        apiConfigs.updateUserApiUrl = gameActivity.getString(R.string.sdk_update_user_api);
        apiConfigs.forgotPasswordApiUrl = gameActivity.getString(R.string.sdk_forgot_password_api);
        apiConfigs.paymentApiUrl = gameActivity.getString(R.string.sdk_payment_api);
    }
}
