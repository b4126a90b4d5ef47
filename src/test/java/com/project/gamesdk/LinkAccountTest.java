/*
 * Tests linking a guest to a named account, both through GameSDK.linkAccount's form and through
 * the banner that linkAccountBanner lays over the game screen. onLinked records the callback's
 * data and that it ran, so a test can tell a null result from no call at all.
 */
package com.project.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

public class LinkAccountTest extends SdkTestBase {
    private AuthData linked;
    private boolean called;

    /**
     * called is kept apart from linked, because a null result must still count as a call.
     */
    private void onLinked(AuthData data) {
        linked = data;
        called = true;
    }

    @Test
    public void guestLinksAnAccount() throws Exception {
        loginAsGuest();
        String guest = authResult.username;
        GameSDK.linkAccount(this::onLinked);
        GameSDKActivity screen = sdkScreen();

        // The form shows the guest's current username.
        assertEquals(guest, ((TextView) screen.findViewById(R.id.sdk_link_account_tvIdentifier)).getText().toString());
        TextView note = screen.findViewById(R.id.sdk_link_account_tvNote);
        // The note holds three clickable spans.
        assertEquals(3, ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class).length);
        // Unlike the auth screen's forms, this screen shows its close button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sdk_btnClose).getVisibility());

        // Checks run in order: identifier, password, then the retype match. Each click fails on
        // the first problem and sends nothing.
        clickForToast(screen, R.id.sdk_link_account_btnSubmit, R.string.sdk_empty_identifier);
        type(screen, R.id.sdk_link_account_etIdentifier, "dan");
        clickForToast(screen, R.id.sdk_link_account_btnSubmit, R.string.sdk_empty_password);
        type(screen, R.id.sdk_link_account_etPassword, "secret");
        type(screen, R.id.sdk_link_account_etRetypePassword, "secrets");
        clickForToast(screen, R.id.sdk_link_account_btnSubmit, R.string.sdk_password_retype_password_not_match);

        type(screen, R.id.sdk_link_account_etRetypePassword, "secret");
        click(screen, R.id.sdk_link_account_btnSubmit);
        waitFor(() -> called);
        assertEquals("dan", linked.username);
        // After linking, the saved login is no longer marked as a guest.
        assertEquals(0, GameSDK.getAuthData().isGuest);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nonGuestsGetNullAtOnce() {
        // With no saved login at all, the callback has run before linkAccount returns.
        GameSDK.linkAccount(this::onLinked);
        assertTrue(called);

        // A saved player whose isGuest is left unset.
        AuthData player = new AuthData();
        player.username = "eve";
        PrefUtil.setAuthData(player);
        called = false;
        GameSDK.linkAccountBanner(BannerDuration.LENGTH_INDEFINITE, this::onLinked);
        assertTrue(called);
        // A non-guest gets null at once, with no banner added to the game and no screen started.
        assertNull(linked);
        assertNull(game.findViewById(R.id.sdk_banner_tvMessage));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void bannerShowsTheGuestAndOpensLinkAccount() throws Exception {
        loginAsGuest();
        String guest = authResult.username;
        GameSDK.linkAccountBanner(BannerDuration.LENGTH_INDEFINITE, this::onLinked);

        TextView message = game.findViewById(R.id.sdk_banner_tvMessage);
        Spanned text = (Spanned) message.getText();
        // The first foreground-colour span covers exactly the guest's username and uses
        // sdk_orange.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(guest, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        assertEquals(game.getColor(R.color.sdk_orange), span.getForegroundColor());
        // Even after ten seconds, an LENGTH_INDEFINITE banner is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(message.isShown());

        // Clicking the banner's button removes the banner and opens the SDK screen with
        // LinkAccountFragment on top.
        click(game, R.id.sdk_banner_btnLinkAccount);
        assertNull(game.findViewById(R.id.sdk_banner_tvMessage));
        assertTrue(top(sdkScreen()) instanceof LinkAccountFragment);
    }

    @Test
    public void bannerClosesAfterItsDuration() throws Exception {
        loginAsGuest();
        GameSDK.linkAccountBanner(BannerDuration.LENGTH_SHORT, this::onLinked);
        assertNotNull(game.findViewById(R.id.sdk_banner_tvMessage));

        // A LENGTH_SHORT banner is gone within two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(game.findViewById(R.id.sdk_banner_tvMessage));
    }
}
