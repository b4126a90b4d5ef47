/*
 * Robolectric tests of the SDK's login paths against the test game server that SdkTestBase starts.
 * They cover saved-token login, guest login, account login and registration with their field
 * checks, forgot password, Facebook and Google sign-in, and logout. Each test clicks views by ID
 * on the SDK screen, then uses waitFor to run the main looper until authResult is set or a toast
 * or dialog appears. Results are read through GameSDK.getAuthData, the server's recorded request
 * headers and Robolectric's shadows of started activities, toasts and dialogs.
 */
package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AuthTest extends SdkTestBase {

    /**
     * Opens the auth screen, then switches it to the account login form. The same activity is
     * returned, now with the login form as its top fragment.
     */
    private GameSDKActivity loginForm() {
        GameSDKActivity screen = authScreen();
        click(screen, R.id.sdk_auth_btnLoginNormal);
        return screen;
    }

    /**
     * Server answers arrive only after an HTTP round trip, so this polls for the toast instead of
     * checking once as clickForToast does.
     */
    private static void toastAfter(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedTokenLogsInByToken() throws Exception {
        // A guest login saves a token, so the next login call should use that token instead of
        // opening a screen.
        loginAsGuest();
        int userId = authResult.userId;
        // Cleared so the waitFor below can only pass on the second callback.
        authResult = null;

        GameSDK.login(data -> authResult = data, null);

        waitFor(() -> authResult != null);
        assertEquals(userId, authResult.userId);
        // No activity was started, so the token login completed without any screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        // Request 0 was the guest login and request 1 the token login. The header given to
        // GameSDK.init reaches the server on the later request too.
        assertEquals("test-game", server.requestHeaders.get(1).getFirst("X-Game-Id"));
    }

    @Test
    public void refusedTokenLogsOutAndOpensTheAuthScreen() throws Exception {
        // A token the server does not accept.
        AuthData stale = new AuthData();
        stale.authToken = "expired";
        PrefUtil.setAuthData(stale);

        // The link callback is non-null here so the banner can appear after the retry.
        GameSDK.login(data -> authResult = data, linked -> { });

        // The token check runs off the main thread, so the test waits until the auth screen has
        // been started.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The refused token's saved login is already cleared.
        assertNull(GameSDK.getAuthData());
        GameSDKActivity screen = sdkScreen();
        assertTrue(top(screen) instanceof AuthFragment);
        // The game's link callback is kept through the retry: a guest is offered the link banner.
        click(screen, R.id.sdk_auth_btnGuestLogin);
        waitFor(() -> authResult != null);
        assertTrue(game.findViewById(R.id.sdk_banner_btnLinkAccount).isShown());
    }

    @Test
    public void guestLoginSavesClosesAndShowsTheLinkBanner() throws Exception {
        // An array so the lambda can change the count. The count also shows whether the callback
        // ran more than once.
        int[] calls = {0};
        GameSDK.login(data -> calls[0]++, linked -> { });
        GameSDKActivity screen = sdkScreen();
        click(screen, R.id.sdk_auth_btnGuestLogin);
        waitFor(() -> calls[0] > 0);

        assertTrue(screen.isFinishing());
        // isGuest is an int flag, and a guest login saves it as 1.
        assertEquals(1, GameSDK.getAuthData().isGuest);
        assertTrue(game.findViewById(R.id.sdk_banner_btnLinkAccount).isShown());
        // Running the looper again before the final assertion catches a late second callback call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
    }

    @Test
    public void accountLoginChecksFieldsAndShowsRefusals() throws Exception {
        // Creates account "ann" with password "secret"; the third argument repeats the password.
        server.register("ann", "secret", "secret");
        GameSDKActivity screen = loginForm();

        // Fields are checked in order: the identifier first, then the password. Each click while
        // one is empty gives that field's toast and sends nothing.
        clickForToast(screen, R.id.sdk_login_btnLogin, R.string.sdk_empty_identifier);
        type(screen, R.id.sdk_login_etIdentifier, "ann");
        clickForToast(screen, R.id.sdk_login_btnLogin, R.string.sdk_empty_password);
        type(screen, R.id.sdk_login_etPassword, "wrong");
        click(screen, R.id.sdk_login_btnLogin);
        // The server's refusal text is shown as the toast exactly as sent.
        toastAfter("Wrong username or password.");

        // apiConfigs is changed in place. A path the server does not serve gives the generic
        // sdk_server_error toast instead of a server message.
        GameSDK.apiConfigs.loginApiUrl = server.url("/nowhere");
        click(screen, R.id.sdk_login_btnLogin);
        toastAfter(screen.getString(R.string.sdk_server_error));

        // The real login path is restored so the final attempt can succeed.
        GameSDK.apiConfigs.loginApiUrl = server.url("/login");
        type(screen, R.id.sdk_login_etPassword, "secret");
        click(screen, R.id.sdk_login_btnLogin);
        waitFor(() -> authResult != null);
        assertEquals("ann", authResult.username);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerChecksFieldsOpensTheTermsAndLogsIn() throws Exception {
        GameSDKActivity screen = loginForm();
        click(screen, R.id.sdk_login_btnRegister);

        // With the identifier and password filled, an empty retype field is reported before a
        // mismatch is checked.
        clickForToast(screen, R.id.sdk_register_btnRegister, R.string.sdk_empty_identifier);
        type(screen, R.id.sdk_register_etIdentifier, "bea");
        type(screen, R.id.sdk_register_etPassword, "one");
        clickForToast(screen, R.id.sdk_register_btnRegister, R.string.sdk_empty_retype_password);
        type(screen, R.id.sdk_register_etRetypePassword, "two");
        clickForToast(screen, R.id.sdk_register_btnRegister, R.string.sdk_password_retype_password_not_match);

        TextView terms = screen.findViewById(R.id.sdk_register_tvTOS);
        // The terms text carries clickable spans. The first opens sdk_tos_link and the second
        // opens sdk_pp_link, each as the data of a started activity.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertEquals(screen.getString(R.string.sdk_tos_link), shadowOf(screen).getNextStartedActivity().getDataString());
        links[1].onClick(terms);
        assertEquals(screen.getString(R.string.sdk_pp_link), shadowOf(screen).getNextStartedActivity().getDataString());

        type(screen, R.id.sdk_register_etRetypePassword, "one");
        click(screen, R.id.sdk_register_btnRegister);
        waitFor(() -> authResult != null);
        assertEquals("bea", GameSDK.getAuthData().username);
    }

    @Test
    public void forgotPasswordShowsTheAnswerAndOpensItsPage() throws Exception {
        server.register("cid", "secret", "secret");
        GameSDKActivity screen = loginForm();
        click(screen, R.id.sdk_login_btnForgotPassword);

        // An empty identifier on this form gives the sdk_empty_email message.
        clickForToast(screen, R.id.forgot_password_btnContinue, R.string.sdk_empty_email);
        type(screen, R.id.forgot_password_etIdentifier, "cid");
        click(screen, R.id.forgot_password_btnContinue);
        // The server's answer is shown in an alert that names the account.
        waitFor(() -> alert().contains("cid"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the looper so the positive button's effect, opening the support page, takes place.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        WebView page = top(screen).getView().findViewById(R.id.webView);
        // The support page URL carries the username as a query parameter.
        assertEquals(server.url("/support?username=cid"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void forgotPasswordForNoAccountCloses() throws Exception {
        GameSDKActivity screen = loginForm();
        click(screen, R.id.sdk_login_btnForgotPassword);
        type(screen, R.id.forgot_password_etIdentifier, "nobody");
        click(screen, R.id.forgot_password_btnContinue);
        // For an unknown identifier the screen just closes, with no page opened.
        waitFor(screen::isFinishing);
    }

    @Test
    public void facebookButtonStartsFacebookLoginAndAnErrorToasts() throws Exception {
        GameSDKActivity screen = authScreen();
        click(screen, R.id.sdk_auth_btnLoginFacebook);

        // The Facebook button starts Facebook's own activity for a result.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        // Builds a failed login result the way Facebook's LoginFragment returns it, so the
        // screen's result handling runs without a network.
        Intent error = new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createErrorResult(null, "Login refused", null));
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, error);
        // A Facebook error is shown as the SDK's own sdk_login_error toast.
        assertEquals(screen.getString(R.string.sdk_login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleButtonSignsInThroughSocialRegister() throws Exception {
        GameSDKActivity screen = authScreen();
        click(screen, R.id.sdk_auth_btnLoginGoogle);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;

        // A cancelled Google sign-in gives the same sdk_login_error toast.
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.sdk_login_error), ShadowToast.getTextOfLatestToast());

        // An account whose displayName the last assertion expects as the username.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-42\",\"tokenId\":\"id-token\","
                + "\"displayName\":\"Gia\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        // The account travels in the "googleSignInAccount" extra of a successful result.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitFor(() -> authResult != null);
        // The username comes back from the social register call.
        assertEquals("Gia", authResult.username);
    }

    @Test
    public void logoutClearsTheSavedLogin() throws Exception {
        loginAsGuest();

        GameSDK.logout();

        assertNull(GameSDK.getAuthData());
    }
}
