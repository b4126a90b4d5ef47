package com.project.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.internal.FacebookInitProvider;
import com.project.gamesdk.GameSDKActivity;
import com.project.gamesdk.R;
import com.project.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example under Robolectric, the host here: starts the game server's stand-in and the
 * example game, has a player log in as a guest through the SDK's auth screen and then pay, and
 * prints what the callbacks returned. Run it with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private ExampleGameActivity game;

    @Test
    public void guestLogsInAndPays() throws Exception {
        GameServer server = new GameServer("YOUR_VTP_KEY");
        // What a device does by itself: it has an ANDROID_ID and runs Facebook's init provider.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "8e1f3a5c7b9d2e40");
        Robolectric.setupContentProvider(FacebookInitProvider.class);

        Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra("serverUrl", server.url(""));
        game = Robolectric.buildActivity(ExampleGameActivity.class, start).setup().get();

        game.btnLogin.performClick();
        sdkScreen().findViewById(R.id.sdk_auth_btnGuestLogin).performClick();
        awaitResult("login: ");
        game.btnPay.performClick();
        sdkScreen();
        awaitResult("payment: ");

        System.out.println("The game's server got the header X-Game-Id: "
                + server.requestHeaders.get(0).getFirst("X-Game-Id"));
        System.out.print("The callbacks returned:\n" + game.tvResults.getText());
        server.stop();
    }

    /** The SDK screen that the game's last call started, as a device starts it. */
    private GameSDKActivity sdkScreen() {
        return Robolectric.buildActivity(GameSDKActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper while the SDK's requests and delays run, until the game shows a result. */
    private void awaitResult(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000 && !game.tvResults.getText().toString().contains(prefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!game.tvResults.getText().toString().contains(prefix))
            throw new AssertionError("no " + prefix + "result");
    }
}
