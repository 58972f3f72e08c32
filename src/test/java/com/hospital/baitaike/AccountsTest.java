/*
 * Drives the account screens the way a user does, typing into fields and clicking views, then
 * checks both the session SPUtil stores on the device and the records of the in-process
 * server.state. SMS codes are read from server.state by phone number and code type: "1" for
 * registering, "5" for SMS login and "forget" for the password reset, as each test sends them.
 * Replies arrive asynchronously, so checks that follow a request wait with until or toast, while
 * checks that no request went out use refused and settle.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.baitaike.activity.ForgetPassActivity;
import com.hospital.baitaike.activity.ForgetPassVerifyActivity;
import com.hospital.baitaike.activity.LoginActivity;
import com.hospital.baitaike.activity.PhoneCodeLoginActivity;
import com.hospital.baitaike.activity.ProtocolActivity;
import com.hospital.baitaike.activity.RegisterActivity;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.utils.SPUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class AccountsTest extends TestBase {
    /**
     * Eleven digits, unlike the "12345" the format check refuses.
     */
    private static final String TEL = "13800138000";

    @Test
    public void newUserRegistersLogsOutAndLogsInWithPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_register);
        RegisterActivity reg = open(login, RegisterActivity.class);
        sendCode(reg, TEL);
        // The code comes from the server record for type "1", the type the register screen sends.
        type(reg, R.id.et_sms_code, server.state.smsCode(TEL, "1"));
        type(reg, R.id.et_password_login, "abc123");
        // Ticks the agreement; without it the screen refuses before any request.
        click(reg, R.id.rv_agree_register);
        click(reg, R.id.tv_login);
        MainActivity main = open(reg, MainActivity.class);
        State.User user = server.state.userByTel(TEL);
        // The server keeps the password exactly as typed, so plain equality checks it.
        assertEquals("abc123", user.password);
        // The device session holds the server's user id as a string and the same phone number.
        assertEquals(String.valueOf(user.id), SPUtil.getUserId(main));
        assertEquals(TEL, SPUtil.getCurrentUserInfo(main).getTel());

        // log out as the user does: the Mine tab's logout, confirmed
        tab(main, 1);
        // The logout entry sits on tab 1 and opens a confirmation dialog before anything is
        // cleared.
        main.findViewById(R.id.rl_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认退出？"));
        // The dialog's button id comes from the SDK's resources, not the app's.
        confirm.findViewById(com.obnovio.sdk.R.id.tv_dialog_positive).performClick();
        assertTrue(main.isFinishing());
        assertFalse(SPUtil.isLogin(main));
        assertNull(SPUtil.getCurrentUserInfo(main));
        login = open(main, LoginActivity.class);

        // the wrong password is refused with the server's message, the right one opens MainActivity
        assertEquals("密码错误", refusedLogin(login, TEL, "abc124"));
        passwordLogin(login, TEL, "abc123");
        open(login, MainActivity.class);
        assertTrue(SPUtil.isLogin(login));
    }

    @Test
    public void screensRefuseUntickedAgreementEmptyAndShortPhoneWithoutSending() {
        String tick = "请先勾选协议呀，否则不能登录哦", empty = "请输入手机号", bad = "请输入正确的手机号";
        RegisterActivity reg = open(RegisterActivity.class, null);
        // Every field but the phone is filled, so only the agreement or phone check can refuse.
        type(reg, R.id.et_sms_code, "123456");
        type(reg, R.id.et_password_login, "abc123");
        PhoneCodeLoginActivity sms = open(PhoneCodeLoginActivity.class, null);
        type(sms, R.id.et_sms_code, "123456");
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.et_password_login, "abc123");
        ForgetPassActivity forget = open(ForgetPassActivity.class, null);
        type(forget, R.id.et_sms_code, "123456");
        // Each row is a screen, its submit button and its send-code button; 0 marks a button the
        // screen lacks, as the password screen has no send-code button.
        Object[][] screens = {{reg, R.id.tv_login, R.id.tv_sms_code}, {sms, R.id.tv_login, R.id.tv_sms_code},
                {login, R.id.tv_login_action, 0}, {forget, R.id.tv_login, R.id.tv_sms_code}};
        for (Object[] s : screens) {
            Activity a = (Activity) s[0];
            int submit = (Integer) s[1], code = (Integer) s[2];
            type(a, R.id.et_phone_number_login, TEL);
            // The forgotten-password screen has no agreement check; on the others submit is first
            // refused while unticked, then ticked so the phone checks are reached.
            if (submit != 0 && a != forget) {
                refused(a, submit, tick);
                click(a, R.id.rv_agree_register);
            }
            // Both buttons are tried with an empty number and then a short one, each expecting its
            // own message.
            for (int button : new int[]{submit, code}) {
                if (button != 0) {
                    type(a, R.id.et_phone_number_login, "");
                    refused(a, button, empty);
                    type(a, R.id.et_phone_number_login, "12345");
                    refused(a, button, bad);
                }
            }
        }
        // the agreement links open the two policies
        for (Activity a : new Activity[]{reg, sms, login}) {
            TextView xy = a.findViewById(R.id.tv_xy);
            ClickableSpan[] links = ((Spanned) xy.getText()).getSpans(0, xy.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            // The first link opens ProtocolActivity with type "111" and the second with "222".
            links[0].onClick(xy);
            assertEquals("111", started(a, ProtocolActivity.class).getStringExtra("Protocol_type"));
            links[1].onClick(xy);
            assertEquals("222", open(a, ProtocolActivity.class)
                    .getIntent().getStringExtra("Protocol_type"));
        }
        // Gives any stray request time to arrive before asserting that the server created no user
        // and issued no code of any type.
        settle();
        assertNull(server.state.userByTel(TEL));
        for (String type : new String[]{"1", "5", "forget"}) {
            assertNull(server.state.smsCode(TEL, type));
        }
    }

    @Test
    public void smsCodeLoginWithFreshCodeCarriesTheHospitalsUserInfo() {
        String tel = "13900139001"; // a patient the hospital knows
        // The account must exist before an SMS code login can succeed.
        register(tel);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.iv_other_login);
        PhoneCodeLoginActivity sms = open(login, PhoneCodeLoginActivity.class);
        sendCode(sms, tel);
        type(sms, R.id.et_sms_code, server.state.smsCode(tel, "5"));
        click(sms, R.id.rv_agree_register);
        click(sms, R.id.tv_login);
        MainActivity main = open(sms, MainActivity.class);
        assertTrue(SPUtil.isLogin(main));
        assertEquals(String.valueOf(server.state.userByTel(tel).id), SPUtil.getUserId(main));
        BindMobileBean.UserModelBean user = SPUtil.getCurrentUserInfo(main);
        // The four fields are joined into one string so a failure shows them all together.
        assertEquals(tel + " 李梅 2027年03月10日 市妇幼保健院", user.getTel() + " " + user.getUsername() + " "
                + user.getYuchanqi() + " " + user.getHospitalname());
        assertTrue(user.getYunzhou().startsWith("孕"));
    }

    @Test
    public void forgottenPasswordResetReplacesOldPassword() {
        register(TEL);
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget);
        ForgetPassActivity forget = open(login, ForgetPassActivity.class);
        sendCode(forget, TEL);
        // Kept to prove the resent code replaces it.
        String first = server.state.smsCode(TEL, "forget");
        // the code never came: 61 s later the button sends again, and the new code replaces the first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", ((TextView) forget.findViewById(R.id.tv_sms_code)).getText().toString());
        sendCode(forget, TEL);
        assertNotEquals(first, server.state.smsCode(TEL, "forget"));
        type(forget, R.id.et_sms_code, server.state.smsCode(TEL, "forget"));
        click(forget, R.id.tv_login);
        ForgetPassVerifyActivity verify = open(forget, ForgetPassVerifyActivity.class);
        type(verify, R.id.et_pass, "new456");
        type(verify, R.id.et_pass_verify, "new456");
        toast(verify, R.id.tv_login, "重置密码成功");
        assertTrue(verify.isFinishing());
        assertEquals("new456", server.state.userByTel(TEL).password);

        // The old password is now refused, and the new one then logs in.
        assertEquals("密码错误", refusedLogin(open(LoginActivity.class, null), TEL, "abc123"));
        login = open(LoginActivity.class, null);
        passwordLogin(login, TEL, "new456");
        open(login, MainActivity.class);
    }

    @Test
    public void wrongCodesAndDuplicatePhoneAreRefused() {
        // registering with a wrong code: no user
        RegisterActivity reg = open(RegisterActivity.class, null);
        sendCode(reg, TEL);
        // A code certain to differ from the one issued, so the refusal comes from the code check
        // alone.
        type(reg, R.id.et_sms_code, wrong(server.state.smsCode(TEL, "1")));
        type(reg, R.id.et_password_login, "abc123");
        click(reg, R.id.rv_agree_register);
        toast(reg, R.id.tv_login, "验证码错误");
        assertNull(server.state.userByTel(TEL));

        // a registered phone cannot register again; its password stays
        register(TEL);
        reg = open(RegisterActivity.class, null);
        type(reg, R.id.et_phone_number_login, TEL);
        // Reuses the type "1" code already on record, so only the duplicate-phone check can
        // refuse.
        type(reg, R.id.et_sms_code, server.state.smsCode(TEL, "1"));
        type(reg, R.id.et_password_login, "zzz999");
        click(reg, R.id.rv_agree_register);
        toast(reg, R.id.tv_login, "该用户已经注册");
        assertEquals("abc123", server.state.userByTel(TEL).password);

        // SMS login with the register code (not one sent for login) fails
        PhoneCodeLoginActivity sms = open(PhoneCodeLoginActivity.class, null);
        type(sms, R.id.et_phone_number_login, TEL);
        // A register code on the SMS login screen, which checks type "5" codes.
        type(sms, R.id.et_sms_code, server.state.smsCode(TEL, "1"));
        click(sms, R.id.rv_agree_register);
        toast(sms, R.id.tv_login, "验证码错误");
        assertNull(shadowOf(sms).getNextStartedActivity());

        // a wrong forgotten-password code does not open the new-password screen, and repass is refused
        ForgetPassActivity forget = open(ForgetPassActivity.class, null);
        sendCode(forget, TEL);
        type(forget, R.id.et_sms_code, wrong(server.state.smsCode(TEL, "forget")));
        toast(forget, R.id.tv_login, "验证码错误");
        assertNull(shadowOf(forget).getNextStartedActivity());
        // Opens the new-password screen directly with only the phone number, skipping the code
        // step, to check the server refuses the reset.
        Intent unverified = new Intent().putExtra("phoneNumber", TEL);
        ForgetPassVerifyActivity verify = open(ForgetPassVerifyActivity.class, unverified);
        type(verify, R.id.et_pass, "new456");
        type(verify, R.id.et_pass_verify, "new456");
        toast(verify, R.id.tv_login, "请先验证手机验证码");
        assertEquals("abc123", server.state.userByTel(TEL).password);
    }

    private static void passwordLogin(LoginActivity login, String tel, String password) {
        type(login, R.id.et_phone_number_login, tel);
        type(login, R.id.et_password_login, password);
        // The agreement is clicked only while unselected, so a second login on the same screen
        // does not untick it.
        if (!login.findViewById(R.id.rv_agree_register).isSelected()) {
            click(login, R.id.rv_agree_register);
        }
        // Cleared just before submitting so only this attempt's toast counts.
        ShadowToast.reset();
        click(login, R.id.tv_login_action);
    }

    /** Logs in with a password that fails; returns the toast shown, after checking nothing opened. */
    private static String refusedLogin(LoginActivity login, String tel, String password) {
        passwordLogin(login, tel, password);
        // The refusal arrives asynchronously; the wait ends at the first toast of this attempt.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /** A click that the screen refuses with its own message before any request (no progress dialog). */
    private static void refused(Activity a, int button, String message) {
        ShadowToast.reset();
        // Both are cleared so the assertions see only what this click produced.
        ShadowDialog.reset();
        click(a, button);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String wrong(String code) {
        // Always differs from code: "000000" gives "111111", any other code gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Clicks and waits for the reply's toast. */
    private static void toast(Activity a, int button, String text) {
        // Cleared first so an earlier toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        click(a, button);
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets requests that might be in flight reach the server. */
    private static void settle() {
        // Fifty rounds of running main-looper tasks and sleeping 10 ms, about half a second of
        // real time, so background threads can finish too.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener synchronously on the test thread.
        a.findViewById(id).performClick();
    }
}
