package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookInitProvider;
import com.project.gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * A game activity that has called GameSDK.init, with the SDK pointed at the game server's
 * stand-in. The run does what a device does by itself: ANDROID_ID and Facebook's init provider.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    GameServer server;
    Activity game;
    AuthData authResult;

    @Before
    public void startGame() throws Exception {
        server = new GameServer(Constants.VTP_KEY);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d2f6c0a9b8e7d41");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Game-Id", "test-game");
        GameSDK.init(game, headers);
        GameSDK.updateApiConfigs(new SDKApiConfigs(server.url(GameServer.REGISTER), server.url(GameServer.REGISTER_SOCIAL),
                server.url(GameServer.LOGIN), server.url(GameServer.LOGIN_TOKEN), server.url(GameServer.GUEST_LOGIN),
                server.url(GameServer.UPDATE_USER), server.url(GameServer.FORGOT_PASSWORD), server.url(GameServer.PAYMENT)));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The SDK screen that the game's last call started. */
    GameSDKActivity sdkScreen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GameSDKActivity.class, intent).setup().get();
    }

    /** The auth screen that GameSDK.login opens when nothing is saved. */
    GameSDKActivity authScreen() {
        GameSDK.login(data -> authResult = data, null);
        return sdkScreen();
    }

    /** Runs the main looper until the condition holds, while the I/O threads and delays work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Fragment top(GameSDKActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.sdk_fragmentContainer);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and checks the toast that it gives. */
    static void clickForToast(Activity activity, int buttonId, int messageId) {
        click(activity, buttonId);
        assertEquals(activity.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog's message, or "" when it has none, as the loading dialog. */
    static String alert() {
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message instanceof TextView ? ((TextView) message).getText().toString() : "";
    }

    /** Logs in as a guest through the auth screen. */
    void loginAsGuest() throws InterruptedException {
        click(authScreen(), R.id.sdk_auth_btnGuestLogin);
        waitFor(() -> authResult != null);
    }
}
