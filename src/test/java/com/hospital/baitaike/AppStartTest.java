/*
 * Drives the launcher activity through three starts in one test and checks the privacy consent
 * dialog, its two policy links and the delayed hand-off to the login screen. The steps must run in
 * this order, because consent carries over from one built activity to the next: the app is
 * refused, then agreed to, then started again without the dialog. openedPolicy taps a link in the
 * still-open dialog, builds the protocol activity from the intent the launcher started, and checks
 * which page its web view loaded.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.hospital.baitaike.activity.FlashActivity;
import com.hospital.baitaike.activity.LoginActivity;
import com.hospital.baitaike.activity.ProtocolActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends TestBase {

    @Test
    public void launcherAsksForPrivacyConsentOnceThenOpensLogin() {
        // first start: the privacy dialog; refusing closes the app
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Robolectric records each dialog shown, so the latest one is the consent dialog the
        // launcher opened during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        System.out.println("First screen shows:\n" + texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.has_return).performClick();
        assertTrue(flash.isFinishing());

        // next start: the dialog again; its two links open the policies
        ShadowDialog.reset();
        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each link must start the protocol page with its own Protocol_type extra and a URL naming
        // the matching policy page.
        assertEquals("111", openedPolicy(flash, dialog, R.id.tv_sss, "registerPolicy"));
        assertEquals("222", openedPolicy(flash, dialog, R.id.tv_ss, "privacyPolicy"));

        // agreeing runs the countdown, then the login screen opens
        dialog.findViewById(R.id.latter_return).performClick();
        assertFalse(dialog.isShowing());
        // Advancing the main looper's clock by five seconds runs the callbacks the countdown
        // posted; without it no login intent would be queued yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flash.isFinishing());

        // a start after consent skips the dialog
        ShadowDialog.reset();
        flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Null only because the reset above cleared the earlier dialog, so this proves the third
        // start showed none.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
    }

    private static String openedPolicy(FlashActivity flash, Dialog dialog, int link, String page) {
        // The dialog has to stay open for this, which is why both links are tapped before the
        // agree button.
        dialog.findViewById(link).performClick();
        // getNextStartedActivity removes the intent from the launcher's queue, so each call to
        // this helper reads the intent its own click produced.
        Intent intent = shadowOf(flash).getNextStartedActivity();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        WebView webView = protocol.findViewById(R.id.webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains(page));
        return intent.getStringExtra("Protocol_type");
    }
}
