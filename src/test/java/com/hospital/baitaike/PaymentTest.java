/*
 * Checks the payment and order screens against the stub server. A new user registers through
 * openMain, and the Home start button leads through the pay dialog to PayActivity. WeChat results
 * are delivered by sending a PayResp to WXPayEntryActivity through the SDK's message channel.
 * Server state is read and changed through server.state, so a test can mark a service paid and
 * then check what the order, refund and home screens show.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hospital.baitaike.activity.ContractPreviewActivity;
import com.hospital.baitaike.activity.MyOrderActivity;
import com.hospital.baitaike.activity.MyOrderRefundActivity;
import com.hospital.baitaike.activity.PayActivity;
import com.hospital.baitaike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class PaymentTest extends TestBase {
    private static final String TEL = "13900139001";
    /**
     * Set by newUser; the refund test pauses and resumes it to reload the Mine tab.
     */
    private ActivityController<MainActivity> mainScreen;

    @Test
    public void eachPayMethodEndsInItsFailureAndTheServiceStaysUnpaid() {
        PayActivity pay = payScreen();
        // The first pay click starts a WeChat order.
        pay.findViewById(R.id.tv_pay).performClick();
        // picking Alipay before WeChat's pay info arrives: that reply is still WeChat's
        pay.findViewById(R.id.iv_ali_pay).performClick();
        // The reply to the WeChat order arrives after Alipay is picked and is still handled as
        // WeChat's, so it asks for the WeChat app.
        until(() -> "请安装微信应用".equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.tv_pay).performClick();
        // The second click pays with Alipay, which ends in failure here.
        until(() -> "支付失败,请重新支付!".equals(ShadowToast.getTextOfLatestToast()));
        State.Service sv = server.state.serviceOf(TEL);
        // The server holds two pay orders in the order they were placed, and the service is still
        // unpaid.
        assertEquals(Arrays.asList("5", "6"), sv.payOrders);
        assertFalse(sv.isPay);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatResultCodesReachThePayScreen() {
        PayActivity pay = payScreen();
        // Each code goes through WXPayEntryActivity to the open pay screen: cancel and
        // communication error leave the screen open, and success closes it.
        weChatPayResult(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("微信支付取消,请重新支付", ShadowToast.getTextOfLatestToast());
        weChatPayResult(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败,请重新支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        weChatPayResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paidServiceShowsItsTermsAndContractPages() throws IOException {
        State.Service sv = paidService();
        MyOrderActivity order = myOrder(newUser());
        String shown = texts(order.findViewById(R.id.sc));
        // Every term of the service must appear on the order page, with the count and deposit
        // carrying their unit suffixes.
        for (String term : new String[] {sv.startTime, sv.type, sv.endTime, sv.askNum + "次", sv.deposit + "元", sv.sn}) {
            assertTrue(shown, shown.contains(term));
        }

        order.findViewById(R.id.rl_agreement).performClick();   // downloads the served PDF, then opens it
        RecyclerView pages = open(order, ContractPreviewActivity.class).findViewById(R.id.rlv_contract);
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/contract.pdf"));
        // ISO-8859-1 maps each byte to one char, so the PDF's /Count entry can be found with a
        // regex; its first match is the page count the preview must list.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(served, StandardCharsets.ISO_8859_1));
        assertTrue(count.find());
        assertEquals(Integer.parseInt(count.group(1)), pages.getAdapter().getItemCount());
    }

    @Test
    public void refundSettlesTheServiceAndHomeShowsItsNewState() {
        State.Service sv = paidService();
        MainActivity main = newUser();

        // offline the order's terms never come, and refund opens nothing
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The online network info is kept so it can be restored after the offline check.
        shadowOf(cm).setActiveNetworkInfo(null);
        tab(main, 1);
        main.findViewById(R.id.rl_order).performClick();
        MyOrderActivity offline = open(main, MyOrderActivity.class);
        offline.findViewById(R.id.tv_refund).performClick();
        // While offline, the refund button starts nothing.
        assertNull(shadowOf(offline).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);

        MyOrderActivity order = myOrder(main);
        order.findViewById(R.id.tv_refund).performClick();
        Intent refundIntent = started(order, MyOrderRefundActivity.class);
        MyOrderRefundActivity refund = open(MyOrderRefundActivity.class, refundIntent);
        String shown = texts(refund.getWindow().getDecorView());
        // For example, a deposit of 399.0 and a consult price of 100.0 give 299.0, shown as ￥299.0
        // on the page and as 299.00 in the toast.
        double back = sv.deposit - sv.consultPrice;
        assertTrue(shown, shown.contains("￥" + sv.deposit) && shown.contains("￥" + back));
        refund.findViewById(R.id.tv_refund).performClick();
        until(refund::isFinishing);
        assertEquals(String.format("结算成功，退还押金%.2f元", back), ShadowToast.getTextOfLatestToast());
        assertTrue(sv.settled);
        // Settling sets the server-side deposit to zero.
        assertEquals(0, sv.deposit, 0);
        // Robolectric does not return results by itself; delivering RESULT_OK for the refund
        // request makes the order page finish.
        shadowOf(order).receiveResult(refundIntent, Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());

        mainScreen.pause().resume();                              // back on the Mine tab: no deposit left
        assertEquals("押金余额：0元", ((TextView) main.findViewById(R.id.user_balance)).getText().toString());
        tab(main, 0);
        until(() -> texts(main.findViewById(R.id.rl_monitor)).contains("预计结束日期:" + sv.endTime));
        // After settling, starting monitoring shows the service's expiry reminder and does not
        // open a screen.
        main.findViewById(R.id.tv_monitor).performClick();      // the service has ended
        assertEquals(sv.expireRemin, ShadowToast.getTextOfLatestToast());
    }

    /** The opened service of TEL, marked paid by the test (the payment happened outside the app). */
    private static State.Service paidService() {
        State.Service sv = server.state.serviceOf(TEL);
        sv.isPay = true;
        return sv;
    }

    /** My order, opened from the Mine tab, once it shows the order. */
    private static MyOrderActivity myOrder(MainActivity main) {
        tab(main, 1);
        until(() -> main.findViewById(R.id.rl_order) != null);
        main.findViewById(R.id.rl_order).performClick();
        MyOrderActivity order = open(main, MyOrderActivity.class);
        until(() -> order.findViewById(R.id.rl_agreement).getVisibility() == View.VISIBLE);
        return order;
    }

    /** WeChat reports a pay result to the app's WXPayEntryActivity, as the WeChat app does. */
    private static void weChatPayResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key is added to the bundle alongside the response fields before sending.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.hospital.baitaike";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts the entry activity; the test takes that intent from the application's queue
        // and builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry activity finishes itself after passing the result on.
        assertTrue(open(WXPayEntryActivity.class, intent).isFinishing());
    }

    /** The pay screen as a new user with an opened, unpaid service reaches it from the Home tab. */
    private PayActivity payScreen() {
        MainActivity main = newUser();
        main.findViewById(R.id.tv_monitor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_pay).performClick();
        PayActivity pay = open(main, PayActivity.class);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("¥399.0"));
        return pay;
    }

    /** A new user registers TEL on the register screen; the app logs in and opens the main screen. */
    private MainActivity newUser() {
        mainScreen = openMain(TEL);
        return mainScreen.get();
    }
}
