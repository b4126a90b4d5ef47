package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

public class SdkScreenTest extends SdkTestBase {

    @Test
    public void loginWithNothingSavedShowsTheAuthScreen() {
        GameSDK.login(data -> authResult = data, null);

        GameSDKActivity screen = sdkScreen();
        for (int id : new int[]{R.id.sdk_auth_btnGuestLogin, R.id.sdk_auth_btnLoginFacebook,
                R.id.sdk_auth_btnLoginGoogle, R.id.sdk_auth_btnLoginNormal}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AuthFragment"));
    }
}
