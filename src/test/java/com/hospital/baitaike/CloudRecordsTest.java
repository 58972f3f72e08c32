package com.hospital.baitaike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.model.CloudListResp;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.ui.AiReportActivity;
import com.obnovio.sdk.ui.activity.CloudDetailsActivity;
import com.obnovio.sdk.ui.activity.ReplyDetailsActivity;
import com.obnovio.sdk.utils.SDUtil;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.view.CustomProgress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import server.Records;

public class CloudRecordsTest extends TestBase {
    private static final String TEL = "13900139001";

    @Test
    public void cloudTabShowsTenThenLoadsMoreThenRefreshes() throws Exception {
        Intent toMain = register(TEL);
        String newest = null;
        for (int i = 1; i <= 12; i++) {
            newest = upload(String.format("2024-05-%02d 09:00:00", i), 20, sound(i));
        }
        Activity main = open(MainActivity.class, toMain);
        ListView list = main.findViewById(R.id.swipe_target);
        until(() -> list.getCount() == 10);
        assertEquals("2024-05-12 09:00:00", rowText(list, 0, R.id.tv_cloud_time));
        assertEquals("时长：20分0秒", rowText(list, 0, R.id.tv_cloud_length));
        assertEquals("问医生", rowText(list, 0, R.id.tv_cloud_status));

        // a row's AI report button opens that record's report
        layout();
        list.getChildAt(0).findViewById(R.id.tv_cloud_ai).performClick();
        Intent ai = started(main, AiReportActivity.class);
        assertEquals(newest, ai.getStringExtra("adviceId"));

        // scrolling to the end loads the next page
        View layout = main.findViewById(R.id.swipeToLoadLayout);
        drag(layout, 0, -3000);
        until(() -> list.getCount() == 12);
        assertEquals("2024-05-01 09:00:00", ((CloudListResp.DataBean) list.getItemAtPosition(11)).getJiancetime());

        // one more brings an empty page; a row shown still swipes away
        list.setSelection(11);
        layout();
        drag(layout, 0, -3000);
        assertTrue(CustomProgress.isDialogShow());
        until(() -> !CustomProgress.isDialogShow());
        swipeDelete(main, 11);
        until(() -> list.getCount() == 11);
        assertTrue(list.isShown());

        // pulling down from the top reloads the first page
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(layout, 0, 600);
        until(() -> list.getCount() == 10);
    }

    @Test
    public void swipeDeletesANeverAskedRecordAtOnceAndAnAskedOneAfterAsking() throws Exception {
        Intent toMain = register(TEL);
        String never = upload("2024-05-01 09:00:00", 20, null);
        String waiting = upload("2024-05-02 09:00:00", 20, null);
        String replied = upload("2024-05-03 09:00:00", 20, null);
        ask(waiting);
        ask(replied);
        Records.reply(replied, "王医生", "曲线正常");
        Activity main = open(MainActivity.class, toMain);
        ListView list = main.findViewById(R.id.swipe_target);
        until(() -> list.getCount() == 3);
        layout();

        // the first list shows once how rows swipe: the first row opens, then closes
        assertTrue(list.getChildAt(0).getScrollX() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list.getChildAt(0).getScrollX());

        // rows newest first: replied, waiting, never asked; the never-asked one goes at once
        swipeDelete(main, 2);
        until(() -> list.getCount() == 2);
        assertNull(Records.record(never));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // a record waiting for a reply asks first; keeping it leaves it on the server and in the list
        swipeDelete(main, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertTrue(texts(pop.getContentView()).contains("正在等待医生回复"));
        pop.getContentView().findViewById(R.id.tv_pop_keep).performClick();
        assertFalse(pop.isShowing());
        assertNotNull(Records.record(waiting));
        assertEquals(2, list.getCount());

        // a replied one asks too; confirming deletes it
        swipeDelete(main, 0);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(pop.getContentView()).contains("医生已回复该记录"));
        pop.getContentView().findViewById(R.id.tv_pop_delete).performClick();
        until(() -> list.getCount() == 1);
        assertNull(Records.record(replied));
        assertEquals("等待回复", rowText(list, 0, R.id.tv_cloud_status));

        // the guide is not shown again, even after a restart
        ListView again = open(MainActivity.class, toMain).findViewById(R.id.swipe_target);
        until(() -> again.getCount() == 1);
        layout();
        assertEquals(0, again.getChildAt(0).getScrollX());
    }

    @Test
    public void aNewUserSeesTheEmptyViewUntilHerFirstRecord() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, register(TEL)).setup();
        Activity main = screen.get();
        View empty = main.findViewById(R.id.exception_nodata_layout);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.swipe_target).getVisibility());
        assertTrue(texts(empty).contains("暂无云端监护记录"));

        // her first run reaches the cloud; back on the screen, the list shows it
        upload("2024-05-01 09:00:00", 20, null);
        screen.pause().resume();
        ListView list = main.findViewById(R.id.swipe_target);
        until(() -> list.getCount() == 1);
        assertTrue(list.isShown());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void theRecordListsComeBackWhenTheScreenIsRecreated() throws Exception {
        Intent toMain = register(TEL);
        upload("2024-05-01 09:00:00", 20, null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        until(() -> ((ListView) screen.get().findViewById(R.id.swipe_target)).getCount() == 1);
        // as after the phone turned, or the system brought the app back: with the cloud list, then the local one
        screen.recreate();
        until(() -> ((ListView) screen.get().findViewById(R.id.swipe_target)).getCount() == 1);
        screen.get().findViewById(R.id.ll_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().findViewById(R.id.lv_location));
        screen.recreate();
        until(() -> ((ListView) screen.get().findViewById(R.id.swipe_target)).getCount() == 1);
    }

    @Test
    public void detailsShowTheSamplesAndPlayTheDownloadedSound() throws Exception {
        Intent toMain = register(TEL);
        byte[] wav = sound(7);
        String id = upload("2024-05-01 09:00:00", 12, wav);
        // the sound directory is a static path: a file an earlier test downloaded for the same id is not this phone's
        File file = new File(SDUtil.luJing + id + ".wav");
        file.delete();
        ActivityController<CloudDetailsActivity> page = Robolectric.buildActivity(CloudDetailsActivity.class,
                detailsIntent(open(MainActivity.class, toMain), 0)).setup();
        CloudDetailsActivity details = page.get();

        // the sound is downloaded from the URL the server gives and kept with a local copy of the record
        until(() -> file.length() == wav.length);
        assertArrayEquals(wav, Files.readAllBytes(file.toPath()));
        RecordDao dao = new RecordDao(details);
        until(() -> !dao.queryRecords(SPUtil.getUserId(details)).isEmpty());
        assertEquals(12 * 60000, dao.queryRecords(SPUtil.getUserId(details)).get(0).getDuration());
        assertEquals("问医生", ((TextView) details.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_ai).getVisibility());

        // play: one sample each 500 ms, and the sound through the speaker
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            details.findViewById(R.id.iv_play).performClick();
            TextView heart = details.findViewById(R.id.tv_taixin);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                shown.add(heart.getText().toString());
            }
            int first = Integer.parseInt(shown.get(0)) - fhr(0);
            List<String> samples = new ArrayList<>();
            for (int i = first; i < first + 6; i++) {
                samples.add(fhr(i) + "");
            }
            assertEquals(samples, shown);
            until(() -> played.size() >= wav.length - 44);
            assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), played.toByteArray());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }

        // the AI report row opens the record's report
        details.findViewById(R.id.rl_ai).performClick();
        Intent ai = started(details, AiReportActivity.class);
        assertEquals(id, ai.getStringExtra("adviceId"));

        // playing again, the page goes to the background (the record is asked about meanwhile) and comes back:
        // it reloads, and pause stops the playback
        details.findViewById(R.id.iv_play).performClick();
        ask(id);
        page.pause().resume();
        until(() -> "等待回复".equals(text(details, R.id.tv_status)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.iv_play).performClick();
        String at = text(details, R.id.tv_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(at, text(details, R.id.tv_time));
    }

    @Test
    public void aRecordWithoutSoundUploadsTheLocalOneAndAskedStatesOpenTheReply() throws Exception {
        Intent toMain = register(TEL);
        Context ctx = RuntimeEnvironment.getApplication();
        byte[] wav = sound(3);
        File file = File.createTempFile("run", ".wav");
        Files.write(file.toPath(), wav);
        // the local record of the run, its data uploaded without the sound, as LocationDetailsActivity leaves it
        Record local = new Record();
        local.setUserid(SPUtil.getUserId(ctx));
        local.setLocalrecordid("run-1");
        local.setSoundPath(file.getPath());
        new RecordDao(ctx).addRecord(ctx, local);
        String id = upload("2024-05-01 09:00:00", 20, null);
        new RecordDao(ctx).updateStatusData("run-1", "1", file.getPath(), id);
        String waiting = upload("2024-05-02 09:00:00", 20, null);
        ask(waiting);

        Activity main = open(MainActivity.class, toMain);
        CloudDetailsActivity details = openDetails(main, 1);
        View row = details.findViewById(R.id.rl_taiyin);
        until(() -> row.getVisibility() == View.VISIBLE);
        // the static double-click guard may hold a click of an earlier test; this user has not clicked for a while
        Field lastClick = WTXUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, System.currentTimeMillis() - 1000);
        details.findViewById(R.id.tv_taiyin).performClick();
        until(() -> row.getVisibility() == View.GONE);
        assertEquals("胎音文件上传成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(wav, Records.record(id).sound);

        // the share dialog opens and closes
        details.findViewById(R.id.ll_share).performClick();
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.tv_share_ok).performClick();
        assertFalse(share.isShowing());

        // a record waiting for a reply: its status opens the reply page
        details = openDetails(main, 0);
        TextView status = details.findViewById(R.id.tv_status);
        until(() -> status.getText().toString().equals("等待回复"));
        status.performClick();
        Intent reply = started(details, ReplyDetailsActivity.class);
        assertEquals("等待回复", reply.getStringExtra("wait"));
        assertEquals(waiting, reply.getStringExtra("jianceId"));
    }

    /** Taps the row of the cloud list and opens the details page it starts. */
    private static CloudDetailsActivity openDetails(Activity main, int position) {
        return open(CloudDetailsActivity.class, detailsIntent(main, position));
    }

    /** Taps the row of the cloud list; the intent of the details page it starts. */
    private static Intent detailsIntent(Activity main, int position) {
        ListView list = main.findViewById(R.id.swipe_target);
        until(() -> list.getCount() > position);
        list.setSelection(position);
        layout();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return started(main, CloudDetailsActivity.class);
    }

    /** Swipes the row at that position to the left and taps the delete button it reveals. */
    private static void swipeDelete(Activity main, int position) {
        ListView list = main.findViewById(R.id.swipe_target);
        list.setSelection(position);
        layout();
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        View button = row.getChildAt(1);
        drag(main.findViewById(R.id.swipeToLoadLayout), row.getWidth() * 0.8f, row.getTop() + row.getHeight() / 2f,
                -button.getWidth(), 0);
        assertEquals(button.getWidth(), row.getScrollX());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks a doctor about the record with the parameters AskDoctorActivity sends. */
    private static void ask(String jianceId) {
        server.state.serviceOf(TEL).isPay = true; // the user has paid for the service (only tests may mark that)
        post(Urls.NEW_ASK_DOC, "question", "胎心正常吗？", "intentions", "日常监护-常规检查", "mood", "平静",
                "linkManMobile", TEL, "inside", "0", "type", "1", "adviceId", jianceId);
    }

    /** Lets the views lay themselves out. */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger dragged over the view from its middle by dx, dy, in small steps. */
    private static void drag(View view, float dx, float dy) {
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            t += 50;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        t += 500;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A WAV file of a run's sound: a 44-byte header, then 16-bit PCM. */
    private static byte[] sound(int seed) {
        byte[] b = new byte[44 + 8000];
        System.arraycopy("RIFF".getBytes(), 0, b, 0, 4);
        for (int i = 44; i < b.length; i++) {
            b[i] = (byte) (i * seed);
        }
        return b;
    }

    /** The heart rate of sample i of every uploaded run. */
    private static int fhr(int i) {
        return 120 + i % 40;
    }

    /**
     * Uploads a run of that many minutes (heart rate fhr(i), toco rising 10-39) as LocationDetailsActivity does, and
     * its sound, if any, as uploadTaiyin does; returns the server's jianceId.
     */
    private static String upload(String start, int minutes, byte[] sound) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<Integer> fhr = new ArrayList<>(), toco = new ArrayList<>();
        for (int i = 0; i < minutes * 120; i++) {
            fhr.add(fhr(i));
            toco.add(10 + i % 30);
        }
        String id = uploadRun(SPUtil.getUserId(ctx), start, fhr, toco);
        if (sound != null) {
            File f = File.createTempFile("taiyin", ".wav");
            Files.write(f.toPath(), sound);
            LinkedHashMap<String, String> params = new LinkedHashMap<>(), files = new LinkedHashMap<>();
            params.put("jianceId", id);
            files.put("taiyin", f.getPath());
            reply(h -> NetsUtils.upload(ctx, params, files, Urls.POST_UPLOADTAIYIN, h, 1));
        }
        return id;
    }
}
