/*
 * Exercises the SDK's ask-a-doctor flow against an in-process test server. Each test signs up a
 * phone number, uploads a synthetic monitoring run, builds the main cloud list and drives the
 * record's status button through the ask form, the result, reply and AI report pages. Server state
 * such as the paid flag, ask count, service status and expiry message is set on server.state
 * before the pages load, and the effects are read back through Records. The helpers row, details
 * and replyPage wait with until for loading that happens after server replies, and only then touch
 * views. upload places the accelerations and the contraction at fixed samples, which makes the
 * report's counts predictable.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovio.sdk.ui.AiReportActivity;
import com.obnovio.sdk.ui.AskDoctorActivity;
import com.obnovio.sdk.ui.activity.AskResultActivity;
import com.obnovio.sdk.ui.activity.CloudDetailsActivity;
import com.obnovio.sdk.ui.activity.ReplyDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Records;
import server.State;

public class AskDoctorTest extends TestBase {

    @Test
    public void asksAboutALongRecordAndReadsTheReply() {
        String tel = "13900139001";
        // This is set on the server state before any page loads, so every request this test makes
        // sees the service as paid.
        server.state.serviceOf(tel).isPay = true; // the user paid for her service
        // 1200 samples of 500 ms each give a 10-minute run, which is long enough to ask about; the
        // 600-sample run below lasts 5 minutes and is refused.
        String id = upload(signUp(tel), 1200);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(main, 0);
        // A record that has never been asked about shows "问医生" on its status button.
        assertEquals("问医生", status(row).getText().toString());

        status(row).performClick();
        AskDoctorActivity ask = open(main, AskDoctorActivity.class);
        // The phone field is filled only after a server reply, so the test waits for it before
        // reading the service hours next to it.
        until(() -> tel.equals(text(ask, R.id.ask_doc_tel)));
        assertEquals("08:00-20:00", text(ask, R.id.ask_doc_time));
        // These two choices reach the server as the intention and risk strings asserted on the
        // record below.
        ask.findViewById(R.id.rb_ask_doc_3).performClick();
        ask.findViewById(R.id.risk_1).performClick();
        ((EditText) ask.findViewById(R.id.ask_doc_content)).setText("胎动比昨天少，曲线正常吗？");
        // The question has 13 characters, punctuation included, which gives the counter its
        // "13/200".
        assertEquals("13/200", text(ask, R.id.word_count));
        ask.findViewById(R.id.bt_ask_doc).performClick();

        AskResultActivity result = open(ask, AskResultActivity.class);
        assertEquals("问医成功", text(result, R.id.ask_result));
        assertEquals("4", text(result, R.id.can_ask_num));
        assertEquals("1", text(result, R.id.has_ask_num));
        Records.Rec rec = Records.record(id);
        // Status 2 is what an accepted ask leaves on the record; a refused ask elsewhere in this
        // class leaves it at 1.
        assertEquals(2, rec.status);
        assertEquals("日常监护-胎动异常", rec.askIntentions);
        assertEquals("高龄妊娠", rec.risk);

        // replyPage rebuilds the main list, so the status label and the reply page are read fresh
        // from the server.
        ReplyDetailsActivity reply = replyPage("等待回复");
        assertTrue(texts(reply.getWindow().getDecorView()).contains("胎动比昨天少，曲线正常吗？"));
        assertTrue(texts(reply.getWindow().getDecorView()).contains("医生没有任何回复，请等待......"));

        // This writes the doctor's answer on the server side only; the next replyPage must then
        // find the row labelled "已回复".
        Records.reply(id, "陈医生", "曲线反应型，胎动减少请左侧卧位数胎动。");
        reply = replyPage("已回复");
        assertEquals("曲线反应型，胎动减少请左侧卧位数胎动。", text(reply, R.id.tvReplyContext));
        assertEquals("陈医生", text(reply, R.id.tvDoctorName));
    }

    @Test
    public void aRecordUnderTenMinutesCannotBeAskedNorReported() {
        upload(signUp("13900139001"), 600);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row(main, 0);
        status(row).performClick();
        // Idling runs the work the click posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不足10分钟,不能问医生。", ShadowToast.getTextOfLatestToast());

        // from the record's page: the 20-minute hint, then the server's verdict
        CloudDetailsActivity details = details(main);
        // The row's click already produced the same toast text, so without this reset the wait
        // below would pass at once without the server's verdict.
        ShadowToast.reset();
        details.findViewById(R.id.tv_status).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(texts(hint.getWindow().getDecorView()).contains("请尽量监测20分钟问医"));
        // The positive button of the 20-minute hint goes on with the ask, and the server then
        // rejects the 5-minute record.
        hint.findViewById(R.id.tv_dialog_positive).performClick();
        until(() -> "不足10分钟,不能问医生。".equals(ShadowToast.getTextOfLatestToast()));

        // The same list row is reused from the first click, since the main activity is still
        // alive.
        row.findViewById(R.id.tv_cloud_ai).performClick();
        AiReportActivity report = open(main, AiReportActivity.class);
        // The report page first loads from the server, so the test waits for the no-report panel
        // to appear.
        until(() -> report.findViewById(R.id.rl_no).getVisibility() == View.VISIBLE);
        assertEquals("监护时长不足10分钟，无法生成报告", text(report, R.id.tv_ai_no));
    }

    @Test
    public void theAiReportIsComputedFromTheRecordsSamples() {
        upload(signUp("13900139001"), 1200);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 0).findViewById(R.id.tv_cloud_ai).performClick();
        AiReportActivity report = open(main, AiReportActivity.class);
        until(() -> report.findViewById(R.id.ll_details).getVisibility() == View.VISIBLE);
        // 1120 samples at 140 and 80 at 160: mean 141.3; two runs of 40 samples >= 156; toco mean 12.3, one run
        // of 70 samples >= 32
        assertEquals("基线（bpm）：141（正常参考范围：110-160）", text(report, R.id.tv_baseline));
        // The two accelerations come from upload's samples 100-139 and 700-739, each 40 samples at
        // 160.
        assertEquals("加速：2次", text(report, R.id.tv_acc));
        assertEquals("减速：0次", text(report, R.id.tv_dec));
        // The single contraction is upload's samples 300-369, all at 50.
        assertEquals("宫缩：1次", text(report, R.id.tv_coto));
        assertEquals("评估结果：正常", text(report, R.id.tv_result));
    }

    @Test
    public void atAnAiHospitalTheAskGoesToTheAiJudgment() {
        String tel = "13900139002";
        // The service object is kept so the test can read its expiry message and renew it later on
        // the same server state.
        State.Service service = server.state.serviceOf(tel);
        service.isPay = true;
        String id = upload(signUp(tel), 1200);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        status(row(main, 0)).performClick();
        AskDoctorActivity ask = open(main, AskDoctorActivity.class);
        assertEquals("监护信息", text(ask, R.id.title_text));
        // The alternate layout replaces the normal one on this phone's form, and the title is
        // changed as asserted above.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.la_hainan).getVisibility());
        assertEquals(View.GONE, ask.findViewById(R.id.la_normal).getVisibility());
        ((EditText) ask.findViewById(R.id.ask_doc_content)).setText("今天胎动少");
        until(() -> tel.equals(text(ask, R.id.ask_doc_tel)));
        ask.findViewById(R.id.bt_ask_doc).performClick();
        // The missing complaint is caught on the form before any request is sent, so the toast is
        // there as soon as the click returns.
        assertEquals("请选择孕妇主诉", ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.rb_ask_doc_h2).performClick();
        ask.findViewById(R.id.bt_ask_doc).performClick();
        // her service has expired: the judgment refuses, the page closes
        until(ask::isFinishing);
        // The toast shows the expiry message stored on the service, and the unchanged status
        // proves no ask was recorded.
        assertEquals(service.expireRemin, ShadowToast.getTextOfLatestToast());
        assertEquals(1, Records.record(id).status);

        // renewed by the hospital, she asks again from the record's page
        service.status = 1;
        // A new main activity is built so the list reflects the renewed service.
        CloudDetailsActivity details = details(Robolectric.buildActivity(MainActivity.class).setup().get());
        details.findViewById(R.id.tv_status).performClick();
        // This accepts the 20-minute hint, which opens the ask form from the details page.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        AskDoctorActivity again = open(details, AskDoctorActivity.class);
        assertEquals("监护信息", text(again, R.id.title_text));
        until(() -> tel.equals(text(again, R.id.ask_doc_tel)));
        // the complaint chosen last time is chosen again
        ((EditText) again.findViewById(R.id.ask_doc_content)).setText("今天胎动少");
        // No complaint button is tapped before this submit, so it succeeds only if the previous
        // choice was restored.
        again.findViewById(R.id.bt_ask_doc).performClick();

        AskResultActivity result = open(again, AskResultActivity.class);
        assertEquals("提交成功", text(result, R.id.ask_result));
        assertEquals("1", text(result, R.id.can_ask_num));
        assertEquals("1", text(result, R.id.has_ask_num));
        Records.Rec rec = Records.record(id);
        // The chosen complaint is stored on the record as readme, and the ai flag marks the ask as
        // sent to the AI judgment.
        assertTrue(rec.ai);
        assertEquals("胎动减少", rec.readme);
        assertEquals(2, rec.status);
    }

    @Test
    public void theAskFormChecksItsFieldsPicksAContactAndStopsWhenNoAsksAreLeft() {
        String tel = "13900139001";
        server.state.serviceOf(tel).isPay = true;
        // With no asks left, the submission at the end of this test triggers the "used up"
        // warning.
        server.state.serviceOf(tel).askNum = 0;
        String id = upload(signUp(tel), 1200);
        // The form is built straight from an intent that carries the record id, without going
        // through the list.
        AskDoctorActivity ask = Robolectric.buildActivity(AskDoctorActivity.class, new Intent()
                .putExtra("jianceId", id).putExtra("inside_value", "0")).setup().get();
        until(() -> tel.equals(text(ask, R.id.ask_doc_tel)));
        EditText content = ask.findViewById(R.id.ask_doc_content), phone = ask.findViewById(R.id.ask_doc_tel);
        View submit = ask.findViewById(R.id.bt_ask_doc);
        submit.performClick();
        // The checks run in a fixed order: the status choice first, then the description, then the
        // phone; each submit below fixes one field and exposes the next check.
        assertEquals("请选择“此时您的状态”", ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.rb_ask_doc_2).performClick();
        submit.performClick();
        assertEquals("请输入具体的问医描述", ShadowToast.getTextOfLatestToast());
        // 250 characters are set, but the field keeps only 200, and the counter reports the cap.
        content.setText(new String(new char[250]).replace('\0', '问'));
        assertEquals(200, content.length());
        assertEquals("200/200", text(ask, R.id.word_count));
        phone.setText("");
        submit.performClick();
        // An empty phone shows an inline notice instead of a toast.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.tv_tel_null_text).getVisibility());
        phone.setText("12345");
        submit.performClick();
        assertEquals("请输入正确的联系方式", ShadowToast.getTextOfLatestToast());

        // the contacts picker, once the contacts may be read
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the app's queries after picking are
        // answered by the provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ask.findViewById(R.id.iv_to_get_tel).performClick();
        Intent pick = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in 7, which matches the _ID of the provider's only row.
        shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider returns the number with spaces, so the field's value shows that the app
        // removes them.
        assertEquals("13900139009", phone.getText().toString());

        // no asks left: the check warns, "去问医" submits anyway, the server refuses
        submit.performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("您的问医次数已用完", ((TextView) warning.findViewById(R.id.content)).getText().toString());
        warning.findViewById(R.id.negativeButton).performClick();
        // The warning's button submits the ask, and the server's refusal then arrives as a second
        // dialog, which this wait detects because it differs from the first.
        until(() -> ShadowDialog.getLatestDialog() != warning);
        assertEquals("您的问医次数已用完",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // The refused ask leaves the record unasked.
        assertEquals(1, Records.record(id).status);
    }

    /** The phone's contacts: one contact with one number. */
    public static class Contacts extends ContentProvider {
        /**
         * Whatever the URI, projection or selection, this returns the same single row, so the
         * app's contact lookup and its phone lookup both get it.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{7, "王护士", "139 0013 9009"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the cloud list anew and taps the first record's status button, which reads title. */
    private ReplyDetailsActivity replyPage(String title) {
        // A new main activity is built on each call, so the row's label reflects the server's
        // current state of the record.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = status(row(main, 0));
        assertEquals(title, status.getText().toString());
        status.performClick();
        ReplyDetailsActivity reply = open(main, ReplyDetailsActivity.class);
        // The ask time and the service hours are both filled in after server replies; the title is
        // checked only once they have arrived.
        until(() -> !text(reply, R.id.tvAskTime).isEmpty() && "08:00-20:00".equals(text(reply, R.id.ask_doc_time)));
        assertEquals(title, text(reply, R.id.title_text));
        return reply;
    }

    // ---- helpers

    /** Registers the phone on the register screen, which logs her in; returns her user id. */
    private static String signUp(String tel) {
        register(tel);
        // Looks up the user created by the registration through its phone number; concatenating
        // with "" turns the numeric id into a String.
        return server.state.userByTel(tel).id + "";
    }

    /**
     * Uploads a run of the given number of samples (500 ms each) as LocationDetailsActivity.uploadData does.
     * Heart rate 140, with two accelerations to 160 of 40 samples each; toco 10 with one contraction to 50 of
     * 70 samples. Returns the new record's id.
     */
    private String upload(String userId, int samples) {
        List<Integer> fhr = new ArrayList<>(), toco = new ArrayList<>();
        for (int i = 0; i < samples; i++) {
            // && binds tighter than ||, so only samples 100-139 and 700-739 get 160; a 600-sample
            // run reaches only the first range.
            fhr.add(i >= 100 && i < 140 || i >= 700 && i < 740 ? 160 : 140);
            toco.add(i >= 300 && i < 370 ? 50 : 10);
        }
        // ids counts the uploads of this test instance, so each run gets its own start day,
        // beginning with day 01.
        return uploadRun(userId, "2026-12-0" + (1 + ids++) + " 09:30:00", fhr, toco);
    }

    private int ids;

    /** The row of the cloud list at that position, once the list has loaded. */
    private static View row(Activity main, int position) {
        // Children exist only once the list has loaded and laid out, so the test polls for the
        // list and the wanted child.
        until(() -> {
            ListView list = main.findViewById(R.id.swipe_target);
            return list != null && list.getChildCount() > position;
        });
        // The position is used as a child index, which matches the list position only while the
        // list is scrolled to its top.
        return ((ListView) main.findViewById(R.id.swipe_target)).getChildAt(position);
    }

    /** Taps the first record of the list; its page, once the record has loaded. */
    private static CloudDetailsActivity details(Activity main) {
        ListView list = main.findViewById(R.id.swipe_target);
        // Called only for its wait, so the first row exists before the click.
        row(main, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        CloudDetailsActivity details = open(main, CloudDetailsActivity.class);
        // The tip layout becomes visible once the record has loaded, and the callers only then use
        // the page.
        until(() -> details.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    private static TextView status(View row) {
        return row.findViewById(R.id.tv_cloud_status);
    }
}
