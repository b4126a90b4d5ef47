/*
 * Tests of the SDK screen's shell: the auth screen's buttons, the API URLs init reads from string
 * resources, back navigation between forms, keeping the form across rotation, the debug screen
 * that edits URLs, and the push setup. Most tests start from the state SdkTestBase prepares, with
 * the SDK pointed at the test game server. They drive screens by clicking view IDs and checking
 * the top fragment in sdk_fragmentContainer.
 */
package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SdkScreenTest extends SdkTestBase {

    @Test
    public void loginWithNothingSavedShowsTheAuthScreen() {
        GameSDKActivity screen = authScreen();

        // Each of the four sign-in choices is shown when nothing is saved.
        for (int id : new int[]{R.id.sdk_auth_btnGuestLogin, R.id.sdk_auth_btnLoginFacebook,
                R.id.sdk_auth_btnLoginGoogle, R.id.sdk_auth_btnLoginNormal}) {
            assertTrue(screen.findViewById(id).isShown());
        }
    }

    @Test
    public void initTakesTheApiUrlsFromTheStrings() {
        // Calling init again replaces the server URLs set by SdkTestBase with the ones from the
        // sdk_*_api strings. Null headers are accepted.
        GameSDK.init(game, null);

        SDKApiConfigs urls = GameSDK.apiConfigs;
        assertEquals(game.getString(R.string.sdk_register_api), urls.registerApiUrl);
        assertEquals(game.getString(R.string.sdk_register_social_api), urls.socialRegisterApiUrl);
        assertEquals(game.getString(R.string.sdk_login_api), urls.loginApiUrl);
        assertEquals(game.getString(R.string.sdk_login_token_api), urls.loginTokenApiUrl);
        assertEquals(game.getString(R.string.sdk_guest_login_api), urls.guestLoginApiUrl);
        assertEquals(game.getString(R.string.sdk_update_user_api), urls.updateUserApiUrl);
        assertEquals(game.getString(R.string.sdk_forgot_password_api), urls.forgotPasswordApiUrl);
        assertEquals(game.getString(R.string.sdk_payment_api), urls.paymentApiUrl);
    }

    @Test
    public void backStepsThroughTheFormsButNotOutOfTheAuthScreen() {
        GameSDKActivity screen = authScreen();
        // Back on the auth screen does not finish it, and the back arrow is hidden there.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.sdk_ivBack).getVisibility());

        click(screen, R.id.sdk_auth_btnLoginNormal);
        click(screen, R.id.sdk_login_btnForgotPassword);
        // The forgot-password form's own back button returns to the login form.
        click(screen, R.id.forgot_password_btnBack);
        assertTrue(top(screen) instanceof LoginFragment);
        click(screen, R.id.sdk_login_btnRegister);
        // The toolbar's back arrow pops one form at a time: register to login here, then login to
        // auth below.
        click(screen, R.id.sdk_ivBack);
        assertTrue(top(screen) instanceof LoginFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdk_ivBack).getVisibility());
        click(screen, R.id.sdk_ivBack);
        assertTrue(top(screen) instanceof AuthFragment);
        assertEquals(View.GONE, screen.findViewById(R.id.sdk_ivBack).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void rotationKeepsTheTopFormAndItsButtons() {
        // A null link callback is accepted.
        GameSDK.login(data -> authResult = data, null);
        // The controller is kept so the configuration change is applied to this same activity.
        ActivityController<GameSDKActivity> controller = Robolectric.buildActivity(GameSDKActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        GameSDKActivity screen = controller.get();
        click(screen, R.id.sdk_auth_btnLoginNormal);
        click(screen, R.id.sdk_login_btnRegister);

        Configuration landscape = new Configuration(screen.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The same instance remains after the change, so the screen is not recreated and its
        // fragment stack is kept.
        assertEquals(screen, controller.get());
        assertTrue(screen.findViewById(R.id.sdk_register_btnRegister).isShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdk_ivBack).getVisibility());
        // On the register form the back arrow shows and the close button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.sdk_btnClose).getVisibility());
        click(screen, R.id.sdk_ivBack);
        assertTrue(top(screen) instanceof LoginFragment);
    }

    @Test
    public void debugScreenEditsTheApiUrls() {
        GameSDK.showDebug();
        GameSDKDebugActivity debug = Robolectric.buildActivity(GameSDKDebugActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        TextInputLayout login = debug.findViewById(R.id.sdk_inputLogin);
        // The debug screen opens with the current API URLs in its fields.
        assertEquals(server.url("/login"), login.getEditText().getText().toString());
        assertEquals(server.url("/payment"), ((TextInputLayout) debug.findViewById(R.id.sdk_inputPayment))
                .getEditText().getText().toString());

        // An empty field shows "Required" and keeps the screen open without saving.
        login.getEditText().setText("");
        click(debug, R.id.sdk_btnSaveConfigs);
        assertEquals("Required", login.getError());
        assertFalse(debug.isFinishing());

        login.getEditText().setText("http://127.0.0.1:1/login");
        click(debug, R.id.sdk_btnSaveConfigs);
        assertTrue(debug.isFinishing());
        // Only the edited URL changes, and the others keep their values.
        assertEquals("http://127.0.0.1:1/login", GameSDK.apiConfigs.loginApiUrl);
        assertEquals(server.url("/register"), GameSDK.apiConfigs.registerApiUrl);

        GameSDK.showDebug();
        GameSDKDebugActivity cancelled = Robolectric.buildActivity(GameSDKDebugActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Cancel closes the debug screen.
        click(cancelled, R.id.sdk_btnCancel);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void pushStartsOneSignalWithTheAppsId() {
        // Push setup is checked through OneSignal's log, which should show the ID from the
        // onesignal_app_id string.
        GameSDK.setupPushNotification(game);

        String appId = game.getString(R.string.onesignal_app_id);
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream()
                .anyMatch(log -> log.msg.startsWith("setAppId called with id: " + appId)));
    }
}
