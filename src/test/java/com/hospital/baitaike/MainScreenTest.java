/*
 * Checks the main screen for phones whose server-side service differs: one with no service, one
 * with an unpaid service, and one whose service expires once paid. Each test signs up through
 * `signUp`, which keeps the activity controller in `mainScreen`, so `reopen` must come after it.
 * Tests change server state directly, then pause and resume the screen so it asks the server
 * again. Dialogs are found by a view they contain through `shown`, and started screens are checked
 * through the intents recorded by Robolectric. Covered are the monitor button's outcomes, the
 * location prompt, the tabs, logout, and the account cancellation chain with its SMS step.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hospital.baitaike.activity.LoginActivity;
import com.hospital.baitaike.activity.PayActivity;
import com.hospital.baitaike.activity.ProtocolActivity;
import com.obnovio.sdk.ui.activity.ConnectBleActivity;
import com.obnovio.sdk.ui.fragment.CloudFragment;
import com.obnovio.sdk.ui.fragment.LocationFragment;
import com.obnovio.sdk.utils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class MainScreenTest extends TestBase {

    /**
     * Set by `signUp`; `reopen` pauses and resumes this same controller.
     */
    private ActivityController<MainActivity> mainScreen;
    private static final String PAY_PHONE = "13900139001", EXPIRED_PHONE = "13900139002", NO_SERVICE_PHONE = "13900139003";

    @Test
    public void phoneWithoutServiceSeesConsultantQrAndSavesIt() throws Exception {
        MainActivity main = signUp(NO_SERVICE_PHONE);
        Dialog dialog = clickMonitor(main);
        String shown = texts(dialog.getWindow().getDecorView());
        // The shown text doubles as the failure message, so a failing run prints what the dialog
        // said.
        assertTrue(shown, shown.contains("长按保存二维码"));
        ImageView qr = dialog.findViewById(R.id.iv_qr_code);
        // The QR code loads asynchronously; a long press before it becomes a bitmap would have
        // nothing to save.
        until(() -> qr.getDrawable() instanceof BitmapDrawable);

        // Storage permissions are granted before the long press, so the save goes ahead.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(qr.performLongClick());
        until(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "qr.png");
        // The saved picture must be byte-for-byte the same as `qr.png` in the test tree.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/qr.png")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void openedUnpaidServiceLeadsToPayWithItsPrice() {
        MainActivity main = signUp(PAY_PHONE);
        Dialog dialog = clickMonitor(main);
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("399"));
        dialog.findViewById(R.id.tv_pay).performClick();
        Intent pay = started(main, PayActivity.class);
        assertEquals("501", pay.getStringExtra("serviceId"));
        assertEquals(399.0, Double.parseDouble(pay.getStringExtra("price")), 0);
        Activity payScreen = open(PayActivity.class, pay);
        assertTrue(texts(payScreen.getWindow().getDecorView()).contains("399"));
        // Opening the pay screen alone does not mark the service as paid on the server.
        assertFalse(server.state.serviceOf(PAY_PHONE).isPay);
    }

    @Test
    public void paidServiceShowsItsTermsAndStartsMonitoring() {
        MainActivity main = signUp(PAY_PHONE);
        State.Service sv = server.state.serviceOf(PAY_PHONE);
        sv.isPay = true;                       // the payment happened outside the app
        reopen();
        TextView start = main.findViewById(R.id.tv_monitor);
        // Waits until the refreshed service, recognised by its serial number, reaches the home
        // panel.
        until(() -> texts(main.findViewById(R.id.rl_monitor)).contains(sv.sn));
        String home = texts(main.findViewById(R.id.rl_monitor));
        assertTrue(home, home.contains(sv.type) && home.contains(sv.startTime) && home.contains(sv.endTime));
        assertEquals("开始监护", start.getText().toString());

        // location services off: the dialog asks to turn them on, nothing starts
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, location services count as off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start.performClick();
        assertNotNull(shown(R.id.latter_return));
        assertNull(shadowOf(main).getNextStartedActivity());
        // GPS alone plus the location permissions is enough to start the device connection screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        start.performClick();
        started(main, ConnectBleActivity.class);
    }

    @Test
    public void paidButExpiredServiceOnlyShowsItsMessage() {
        MainActivity main = signUp(EXPIRED_PHONE);
        State.Service sv = server.state.serviceOf(EXPIRED_PHONE);
        sv.isPay = true;
        reopen();
        until(() -> texts(main.findViewById(R.id.rl_monitor)).contains(sv.sn));
        main.findViewById(R.id.tv_monitor).performClick();
        // An expired service shows only its server-given reminder and opens nothing.
        assertEquals(sv.expireRemin, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the Mine tab: the deposit paid, and cancellation waits for the settlement
        tab(main, 1);
        // The deposit of the paid, expired service is shown as 150.0元.
        assertTrue(texts(main.findViewById(R.id.user_balance)).contains("150.0元"));
        main.findViewById(R.id.rl_cancel).performClick();
        // Cancellation is refused while the deposit is unsettled.
        until(() -> "您的服务押金尚未结清，暂不能注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void locationPromptShowsOnceAndUploadsTheFix() {
        // The location fix comes from these properties; they are cleared in `finally` so later
        // tests do not get the same fix.
        System.setProperty("baidu.location.longitude", "113.264");
        System.setProperty("baidu.location.latitude", "23.129");
        System.setProperty("baidu.location.city", "广州市");
        try {
            signUp("13700137000");
            Dialog prompt = shown(R.id.latter_return);
            assertTrue(texts(prompt.getWindow().getDecorView()).contains("位置信息"));
            grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            prompt.findViewById(R.id.latter_return).performClick();
            State.User user = server.state.userByTel("13700137000");
            // `city` is set last among the checked fields, so waiting for it means the upload
            // arrived.
            until(() -> user.city != null);
            assertEquals("113.264", user.longitude);
            assertEquals("23.129", user.latitude);
            assertEquals("广州市", user.city);

            // the next start does not ask again
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(shown(R.id.latter_return));
        } finally {
            System.clearProperty("baidu.location.longitude");
            System.clearProperty("baidu.location.latitude");
            System.clearProperty("baidu.location.city");
        }
    }

    @Test
    public void tabsSwitchAndMineShowsTheUserAndAgreements() {
        MainActivity main = signUp(PAY_PHONE);
        // Tab titles are coloured with the main colour when selected and with `color9B` otherwise.
        int on = main.getColor(R.color.colorMain), off = main.getColor(R.color.color9B);
        assertEquals(on, tabColor(main, "首页"));
        assertEquals(off, tabColor(main, "我的"));
        assertTrue(home(main) instanceof CloudFragment);
        main.findViewById(R.id.ll_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home(main) instanceof LocationFragment);

        tab(main, 1);
        assertEquals(on, tabColor(main, "我的"));
        assertEquals(off, tabColor(main, "首页"));
        State.User user = server.state.userByTel(PAY_PHONE);
        String mine = texts(main.findViewById(R.id.rl_message));
        assertTrue(mine, mine.contains("李梅\t\t" + PAY_PHONE) && mine.contains(user.yunzhou));
        assertNotNull(((ImageView) main.findViewById(R.id.user_header)).getDrawable());
        assertEquals("押金余额：0元", ((TextView) main.findViewById(R.id.user_balance)).getText().toString());
        main.findViewById(R.id.rl_order).performClick();   // unpaid: the pay dialog, as on Home
        // The order entry opens the same pay dialog, with the 399 price.
        assertTrue(texts(shown(R.id.tv_pay).getWindow().getDecorView()).contains("399"));
        // Each agreement link opens `ProtocolActivity` with its own `Protocol_type`.
        assertEquals("111", protocol(main, main.findViewById(R.id.rl_register)));
        assertEquals("222", protocol(main, main.findViewById(R.id.rl_privacy)));

        // back on Home, the local list chosen before is shown again
        tab(main, 0);
        // Home remembers the Local choice made before switching tabs.
        assertTrue(home(main) instanceof LocationFragment);
        main.findViewById(R.id.ll_cloud).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home(main) instanceof CloudFragment);
    }

    @Test
    public void cancellationChainRemovesTheAccountAndLogsOut() {
        MainActivity main = signUp(NO_SERVICE_PHONE);
        tab(main, 1);
        main.findViewById(R.id.rl_cancel).performClick();
        // Waits until the first cancellation dialog appears, then confirms it.
        until(() -> shown(R.id.tv_clear) != null);
        shown(R.id.latter_return).findViewById(R.id.latter_return).performClick();

        // the policy dialog: unticked it stops; its link opens the cancellation policy
        Dialog policy = shown(R.id.tv_next);
        policy.findViewById(R.id.tv_next).performClick();
        assertEquals("请勾选注销协议", ShadowToast.getTextOfLatestToast());
        assertEquals("333", protocol(main, policy.findViewById(R.id.tv_clear)));
        // Ticks the policy box; only then does Next move on.
        policy.findViewById(R.id.rv_agree_register).performClick();
        policy.findViewById(R.id.tv_next).performClick();

        // the SMS code: a wrong one gets the server's message, the one sent to the phone passes
        Dialog sms = shown(R.id.et_code);
        sms.findViewById(R.id.tv_code).performClick();
        // Waits until the server holds a code for this phone, then reads it.
        until(() -> server.state.smsCode(NO_SERVICE_PHONE, "11") != null);
        String code = server.state.smsCode(NO_SERVICE_PHONE, "11");
        ((EditText) sms.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        sms.findViewById(R.id.tv_next).performClick();
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) sms.findViewById(R.id.et_code)).setText(code);
        sms.findViewById(R.id.tv_next).performClick();
        // The SMS dialog closes only when the right code passes.
        until(() -> !sms.isShowing());

        // the final confirmation: the account is gone and the app logs out at once
        Dialog last = shown(R.id.has_return);
        last.findViewById(R.id.rv_agree_register).performClick();
        last.findViewById(R.id.latter_return).performClick();
        until(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.state.userByTel(NO_SERVICE_PHONE).cancelled);
        assertFalse(SPUtil.isLogin(main));
        assertNull(SPUtil.getCurrentUserInfo(main));
        // After cancelling, the login state and stored user are cleared and the main screen
        // finishes straight away.
        assertTrue(main.isFinishing());

        // and the account no longer logs in
        LoginActivity login = open(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone_number_login)).setText(NO_SERVICE_PHONE);
        ((EditText) login.findViewById(R.id.et_password_login)).setText("abc123");
        login.findViewById(R.id.rv_agree_register).performClick();
        login.findViewById(R.id.tv_login_action).performClick();
        // Login for the cancelled account is refused with the server's message.
        until(() -> "该账号已注销".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theNextAccountDoesNotSeeTheDepositOfTheOneLoggedOut() {
        // Set before sign-up, so the first fetch already sees the service as paid.
        server.state.serviceOf(PAY_PHONE).isPay = true;   // her payment happened outside the app
        MainActivity main = signUp(PAY_PHONE);
        // Waits for the app-wide total price to load, so the first account's balance is not zero.
        until(() -> !TextUtils.isEmpty(BaiTaiKeApplication.getInstance().getTotalPrice()));
        tab(main, 1);
        assertNotEquals("押金余额：0元", balance(main));
        main.findViewById(R.id.rl_out).performClick();
        // Confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(com.obnovio.sdk.R.id.tv_dialog_positive).performClick();
        started(main, LoginActivity.class);

        MainActivity next = signUp(NO_SERVICE_PHONE);
        tab(next, 1);
        // The second account starts at zero, so the balance kept on the app instance is not
        // carried over from the first.
        assertEquals("押金余额：0元", balance(next));
    }

    @Test
    public void accountCancelledOnAnotherPhoneLogsOutOnResume() {
        MainActivity main = signUp(NO_SERVICE_PHONE);
        server.state.userByTel(NO_SERVICE_PHONE).cancelled = true;   // done on her other phone
        // Dialogs from sign-up are cleared, so only the cancellation notice can match.
        ShadowDialog.reset();
        reopen();
        until(() -> shown(com.obnovio.sdk.R.id.tv_dialog_positive) != null);
        Dialog gone = shown(com.obnovio.sdk.R.id.tv_dialog_positive);
        assertTrue(texts(gone.getWindow().getDecorView()).contains("您的账号已注销"));
        assertFalse(SPUtil.isLogin(main));

        // the screen comes back while the message is still up: no signed-in user, nothing to check;
        // Back does not close the message, only its button leaves
        reopen();
        gone.onBackPressed();
        // Back leaves the notice open; only its button leads to the login screen.
        assertTrue(gone.isShowing());
        gone.findViewById(com.obnovio.sdk.R.id.tv_dialog_positive).performClick();
        started(main, LoginActivity.class);
    }

    private MainActivity signUp(String tel) {
        mainScreen = openMain(tel);
        return mainScreen.get();
    }

    /** Back on the main screen (as from the pay screen): it resumes and asks the server again. */
    private MainActivity reopen() {
        return mainScreen.pause().resume().get();
    }

    private static String balance(MainActivity main) {
        return ((TextView) main.findViewById(R.id.user_balance)).getText().toString();
    }

    /**
     * Resets shown dialogs first, so the latest dialog is the one this click opened.
     */
    private static Dialog clickMonitor(MainActivity main) {
        ShadowDialog.reset();
        main.findViewById(R.id.tv_monitor).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog on screen that holds that view. */
    private static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static int tabColor(MainActivity main, String tab) {
        TabHost host = main.findViewById(android.R.id.tabhost);
        // Finds the tab's indicator view by its tag through the Robolectric shadows of the TabHost
        // and its tab spec.
        View indicator = shadowOf(shadowOf(host).getSpecByTag(tab)).getIndicatorAsView();
        return ((TextView) indicator.findViewById(R.id.tab_title)).getCurrentTextColor();
    }

    /** What Home's Local/Cloud switch shows. */
    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks an agreement link; the page ProtocolActivity is opened on. */
    private static String protocol(MainActivity main, View link) {
        link.performClick();
        return started(main, ProtocolActivity.class).getStringExtra("Protocol_type");
    }

    /**
     * Grants the permissions application-wide, for activities already open as well.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }
}
