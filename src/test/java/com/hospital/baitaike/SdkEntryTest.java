/*
 * Opens the SDK's screens from a bare host Activity, as an app embedding the SDK would, and checks
 * them against the stub server. A phone is registered by posting the SMS and register requests.
 * Records are made locally through RecordDao and in the cloud through uploadRun, and
 * MonitorRecordActivity.startActivity queues the intent that the test then builds. Other tests
 * cover an unknown or empty phone, raw NetsUtils requests with no parameters, and the web page
 * screen's title and back button.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.ui.activity.ADActivity;
import com.obnovio.sdk.ui.activity.MonitorRecordActivity;
import com.obnovio.sdk.ui.activity.MorWarnActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Records;
import server.State;

/** The SDK's entry screens, as a host app opens them. */
public class SdkEntryTest extends TestBase {
    private static final String PHONE = "13900139001";
    private final Application app = RuntimeEnvironment.getApplication();
    /** The host app's screen that opens the SDK. */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void monitorRecordsOfARegisteredPhoneShowHerLocalAndCloudRecords() throws Exception {
        // the phone registered (as on the register screen), one record kept on this device and one in the cloud
        post(Urls.MESSAGEPLATFORM2_REGIST, "tel", PHONE, "smsType", "1");
        post(Urls.REGISTER, "tel", PHONE, "password", "abc123",
                "authCode", server.state.smsCode(PHONE, "1"));
        State.User user = server.state.userByTel(PHONE);
        Record local = new Record();
        local.setUserid(user.id + "");
        local.setInside("0");
        local.setRecordStartTime("2026-12-20 09:30:00");
        // 600000 ms is ten minutes, shown as 10:00.
        local.setDuration(600000);
        new RecordDao(app).addRecord(app, local);
        // At 500 ms each, 1200 samples make ten minutes, shown on the cloud list as 10分0秒.
        String cloudId = uploadRun(user.id + "", "2026-12-18 08:00:00", Collections.nCopies(1200, 140),
                Collections.nCopies(1200, 10));

        // the host app opens the SDK's records with the phone: it binds the user and shows her
        MonitorRecordActivity.startActivity(host, PHONE, true);
        MonitorRecordActivity records = Robolectric.buildActivity(MonitorRecordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The local list is shown first, and its record appears once loaded.
        until(() -> texts(records.findViewById(R.id.container)).contains("2026-12-20 09:30:00"));
        String shown = texts(records.getWindow().getDecorView());
        assertTrue(shown, shown.contains("李梅\n孕") && shown.contains("建档：市妇幼保健院"));
        assertTrue(shown, shown.contains("时长 10:00") && shown.contains("未上传"));
        // her week counts whole calendar days to the due date, as the server's does
        assertEquals(user.yunzhou, ((TextView) records.findViewById(R.id.tv_yunzhou)).getText().toString());

        records.findViewById(R.id.ll_cloud).performClick();
        until(() -> texts(records.findViewById(R.id.container)).contains("2026-12-18 08:00:00"));
        assertTrue(texts(records.findViewById(R.id.container)).contains("时长：10分0秒"));
        records.findViewById(R.id.ll_location).performClick();
        until(() -> texts(records.findViewById(R.id.container)).contains("2026-12-20 09:30:00"));

        // the help picture opens the glossary page; back steps through its history, then closes
        records.findViewById(R.id.detail_doc_word_pic).performClick();
        Intent help = shadowOf(records).getNextStartedActivity();
        ADActivity page = Robolectric.buildActivity(ADActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(help.getStringExtra("web_view_url"), shadowOf(web).getLastLoadedUrl());
        // Telling the shadow WebView it has history makes back go back once instead of closing the
        // page.
        shadowOf(web).setCanGoBack(true);
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());

        // a warning pushed for the cloud record: its text, and the server marks it read
        MorWarnActivity warn = Robolectric.buildActivity(MorWarnActivity.class, new Intent(app, MorWarnActivity.class)
                .putExtra("time", "2026-12-18 08:00:00").putExtra("adviceId", Integer.parseInt(cloudId))).setup().get();
        assertEquals("2026-12-18 08:00:00  监护曲线显示异常，请重点关注胎动情况，胎动异常建议立即就医",
                ((TextView) warn.findViewById(R.id.msg)).getText().toString());
        // Opening the warning marks it read on the server without blocking, so the test waits for
        // that.
        until(() -> Records.record(cloudId).warningRead);
    }

    @Test
    public void unknownOrEmptyPhoneShowsWhy() {
        MonitorRecordActivity.startActivity(host, "13900139009", true);
        MonitorRecordActivity records = Robolectric.buildActivity(MonitorRecordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // An unregistered phone leaves the name blank, and asking for the cloud list then reports
        // that there is no user.
        until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) records.findViewById(R.id.tv_name)).getText().toString());
        records.findViewById(R.id.ll_cloud).performClick();
        assertEquals("用户信息不存在", ShadowToast.getTextOfLatestToast());

        MonitorRecordActivity.startActivity(host, "", true);
        // An empty phone is refused before any screen starts.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void requestsWithoutParametersReportTheRepliesOnce() throws InterruptedException {
        List<String> got = new ArrayList<>();
        // Each reply is recorded as what:obj, and what tells the two requests apart.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(m.what + ":" + m.obj));
        NetsUtils.requestGet(app, null, Urls.CAN_ASK_URL, handler, 1);
        NetsUtils.requestPost(app, null, Urls.CAN_ASK_URL, handler, 2);
        until(() -> got.size() >= 2);
        // The pause and the extra idle give any duplicate reply time to arrive, so a count of
        // exactly two shows that each reply came once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Replies can arrive in either order; sorting puts 1 before 2.
        Collections.sort(got);
        assertEquals(got.toString(), 2, got.size());
        assertTrue(got.toString(), got.get(0).startsWith("1:1@@@") && got.get(1).startsWith("2:1@@@"));
    }

    @Test
    public void webPageShowsItsTitle() {
        ADActivity page = Robolectric.buildActivity(ADActivity.class, new Intent(app, ADActivity.class)
                .putExtra("web_view_url", "https://static.example/a.html").putExtra("title_name", "孕期知识")).setup().get();
        assertEquals("孕期知识", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The share button is hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.share).getVisibility());
        // With no history, back closes the page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
