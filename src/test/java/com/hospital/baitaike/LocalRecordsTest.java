/*
 * Drives the Local records tab and the local details page for a signed-up user, using records
 * written straight into the local database with a matching sound file. `saveRecord` builds each
 * run from fixed sample patterns, and the tests read those samples back with `samples` to check
 * what the app draws, shows or sends. Uploads are checked against the server's copy by
 * `cloudDetailsOpenedFrom`, which also opens the cloud details page. `drawn` records the points a
 * curve view draws onto a throwaway canvas. Network loss is simulated by clearing the active
 * network and restoring the saved one later.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.ui.activity.CloudDetailsActivity;
import com.obnovio.sdk.ui.activity.LocationDetailsActivity;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.DateUtils;
import com.obnovio.sdk.utils.SPUUIDUtils;
import com.obnovio.sdk.utils.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.Records;

/**
 * Every test starts from a freshly registered user, and `userId` is read from preferences after
 * registration so saved records belong to her.
 */
public class LocalRecordsTest extends TestBase {
    private static final String TEL = "13900139001";
    private Application app;
    private String userId;

    /** The user registers 13900139001 on the register screen, which logs her in. */
    @Before
    public void registerUser() {
        app = RuntimeEnvironment.getApplication();
        register(TEL);
        userId = SPUtil.getUserId(app);
    }

    @Test
    public void localTabListsTheRecordWhichUploadsWithItsSoundAndOpensInTheCloud() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = localTab(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_location_empty).getVisibility());

        Record record = saveRecord(1200);
        list = localTab(main);
        assertEquals(View.GONE, main.findViewById(R.id.tv_location_empty).getVisibility());
        String row = texts(list.getAdapter().getView(0, null, list));
        // `recordStartTime` is in seconds, hence the `* 1000`; a 1200-sample run lasts 1200 × 500
        // ms = 600000 ms, shown as 10:00.
        assertEquals(DateUtils.getCurrentLongToTime(Long.parseLong(record.getRecordStartTime()) * 1000)
                + "\n时长 10:00\n未上传\n", row);

        // opening it uploads the data, then the sound, then shows the cloud copy
        String jianceId = cloudDetailsOpenedFrom(open(main, list), record).getIntent().getStringExtra("jianceId");
        Record saved = new RecordDao(app).queryRecords(userId).get(0);
        assertEquals(1, saved.getUploadStateData());
        assertEquals(1, saved.getUploadStateTaiyin());
        list = localTab(main);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).endsWith("已上传\n"));

        // already uploaded: opening it again leads to its one cloud copy
        assertEquals(jianceId, cloudDetailsOpenedFrom(open(main, list), record).getIntent().getStringExtra("jianceId"));
        // Reopening an uploaded record must not create a second server record, so the id right
        // after this one stays empty.
        assertNull(Records.record(String.valueOf(Integer.parseInt(jianceId) + 1)));
    }

    @Test
    public void detailsPlayTheCurvesOfflineThenTheUploadDialogSendsThem() throws Exception {
        Record record = saveRecord(1200);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The current network is kept in `online` before being cleared, so the test can go back
        // online later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Gives the shadow player the sound file's length, 600000 ms, to match the 1200 × 500 ms
        // run, so playback can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getSoundPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        LocationDetailsActivity details = Robolectric.buildActivity(LocationDetailsActivity.class,
                new Intent(app, LocationDetailsActivity.class).putExtra("Record", record)).setup().get();
        // Opening the page while offline tries to upload at once and reports the network error.
        assertEquals(app.getString(R.string.net_excep_txt), ShadowToast.getTextOfLatestToast());
        List<Integer> fhr = samples(record).getFhr1();
        View curve = details.findViewById(R.id.cmdv);
        assertEquals(0, drawn(curve).size());

        // play: 5 s in, the first 10 samples are drawn and the 10th is shown
        details.findViewById(R.id.iv_play).performClick();
        // At 500 ms per sample, 5 s of playback covers samples 0 to 9, so index 9 is the value on
        // screen.
        idle(5000);
        assertEquals("当前时间：00:05", text(details, R.id.tv_time));
        assertEquals(fhr.get(9) + "", text(details, R.id.tv_taixin));
        assertEquals(samples(record).getToco().get(9) + "", text(details, R.id.tv_toco));
        List<float[]> points = drawn(curve);
        assertEquals(10, points.size());
        // Cross-multiplying avoids division: fhr(1) − fhr(0) is 1 and fhr(i) − fhr(0) is i for i <
        // 10, so the check says yᵢ − y₀ = i·(y₁ − y₀), within 0.01.
        for (int i = 1; i < 10; i++) {
            // the curve's height follows the samples: y is one linear function of the heart rate
            assertEquals((points.get(i)[1] - points.get(0)[1]) * (fhr.get(1) - fhr.get(0)),
                    (points.get(1)[1] - points.get(0)[1]) * (fhr.get(i) - fhr.get(0)), 0.01);
            assertTrue(points.get(i)[0] > points.get(i - 1)[0]);
        }
        assertEquals(10, drawn(details.findViewById(R.id.cmdv_toco)).size());
        MediaPlayer player = player(details);
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(record.getSoundPath()), shadowOf(player).getDataSource());

        // pause holds the place, play goes on from it, replay starts over
        details.findViewById(R.id.iv_play).performClick();
        assertFalse(player.isPlaying());
        // While paused, 3 s pass without moving the clock; 2 s more of playing reach 7 s, which is
        // 14 samples, so index 13 is shown.
        idle(3000);
        assertEquals("当前时间：00:05", text(details, R.id.tv_time));
        details.findViewById(R.id.iv_play).performClick();
        idle(2000);
        assertEquals("当前时间：00:07", text(details, R.id.tv_time));
        assertEquals(fhr.get(13) + "", text(details, R.id.tv_taixin));
        details.findViewById(R.id.iv_again).performClick();
        idle(1000);
        // Replay restarts from zero, so 1 s later only 2 samples (0 and 500 ms) are drawn.
        assertEquals("当前时间：00:01", text(details, R.id.tv_time));
        assertEquals(2, drawn(curve).size());

        // back online: the upload dialog sends the data with the sound
        shadowOf(cm).setActiveNetworkInfo(online);
        // The upload option is still offered because the offline upload failed.
        assertEquals("上传胎心", text(details, R.id.tv_taiyin));
        details.findViewById(R.id.tv_taiyin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_all).performClick();
        cloudDetailsOpenedFrom(details, record);
    }

    @Test
    public void theUploadDialogCanSendTheDataWithoutTheSound() throws Exception {
        Record record = saveRecord(1200);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LocationDetailsActivity details = Robolectric.buildActivity(LocationDetailsActivity.class,
                new Intent(app, LocationDetailsActivity.class).putExtra("Record", record)).setup().get();
        shadowOf(cm).setActiveNetworkInfo(online);
        details.findViewById(R.id.tv_taiyin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_upload_data).performClick();
        // The page finishes once the data upload succeeds and hands over to the cloud page.
        until(details::isFinishing);
        assertEquals("监护数据上传成功", ShadowToast.getTextOfLatestToast());
        Records.Rec rec = Records.record(shadowOf(details).getNextStartedActivity().getStringExtra("jianceId"));
        assertEquals(samples(record).getFhr1(), rec.fhr());
        // Only the data was chosen, so the server record has no sound.
        assertNull(rec.sound);
    }

    @Test
    public void failedUploadsSayWhyAndLeaveTheRecordLocal() throws Exception {
        // under 10 minutes: refused on the phone, nothing sent
        Record shortRun = saveRecord(600);
        // 600 samples are 300000 ms, five minutes, under the ten-minute minimum, so the phone
        // refuses before sending anything.
        LocationDetailsActivity details = Robolectric.buildActivity(LocationDetailsActivity.class,
                new Intent(app, LocationDetailsActivity.class).putExtra("Record", shortRun)).setup().get();
        assertEquals("胎心数据不满10分钟，请重新监护", ShadowToast.getTextOfLatestToast());
        // The server must hold no record under this id.
        assertNull(Records.record("1001"));

        // refused by the server (it no longer knows the user): its message, the record stays local
        server.reset();
        Record record = saveRecord(1200);
        details = Robolectric.buildActivity(LocationDetailsActivity.class,
                new Intent(app, LocationDetailsActivity.class).putExtra("Record", record)).setup().get();
        until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload leaves no dialog open and starts no other screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传胎心", text(details, R.id.tv_taiyin));
        assertNull(shadowOf(details).getNextStartedActivity());
        // Both saved runs, the short one included, must still be marked as not uploaded.
        for (Record r : new RecordDao(app).queryRecords(userId)) {
            assertEquals(0, r.getUploadStateData());
        }
    }

    /** A finished 500-ms-per-sample run of n samples with its sound file, saved as NSTService.saveDataDB saves it. */
    private Record saveRecord(int n) throws Exception {
        // Fixed patterns make every value predictable: heart rate cycles 130 to 149, toco steps by
        // 3 modulo 60, and movement and auto marks fire at samples 50 and 7 of every 100 and 120.
        TutelagePackageData data = new TutelagePackageData();
        List<Integer> fhr = new ArrayList<>(), toco = new ArrayList<>(), taidong = new ArrayList<>(), auto = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            fhr.add(130 + i % 20);
            toco.add(i * 3 % 60);
            taidong.add(i % 100 == 50 ? 1 : 0);
            auto.add(i % 120 == 7 ? 1 : 0);
        }
        data.setFhr1(fhr);
        data.setToco(toco);
        data.setTaidong(taidong);
        data.setTaidong_auto(auto);
        // Seconds since the epoch; in the failure test, runs of 600 and 1200 saved within the same
        // second still get different start times.
        String start = String.valueOf(System.currentTimeMillis() / 1000 + n); // runs of other lengths get other files
        File sound = new File(app.getFilesDir(), "taiyin/" + start + ".wav");
        sound.getParentFile().mkdirs();
        // The file holds 44 + 2n bytes, 2444 for 1200 samples, and its contents are compared byte
        // for byte after upload.
        byte[] wav = new byte[44 + 2 * n];
        for (int i = 0; i < wav.length; i++) {
            wav[i] = (byte) (i * 7);
        }
        Files.write(sound.toPath(), wav);

        // A UUID is saved first, so `getUUID` returns one to use as the local record id.
        SPUUIDUtils.saveUUID(app);
        Record record = new Record();
        record.setInside("0");
        record.setUserid(userId);
        record.setLocalrecordid(SPUUIDUtils.getUUID(app));
        record.setSerialNumber("BTK2026120501");
        record.setUploadStateTaiyin(0);
        record.setRecordStartTime(start);
        // Gestational week is derived from the due date held in preferences for the registered
        // user.
        record.setGestationalWeeks(DateTimeTool.getGestationalWeek(DateTimeTool.toDate(SPUtil.getYuChanQi(app))));
        // 500 ms per sample, in milliseconds.
        record.setDuration(n * 500);
        record.setRecordData(new Gson().toJson(data));
        record.setSoundPath(sound.getPath());
        record.setFeelingId(0);
        record.setFeelingString("高兴");
        record.setPurposeId(0);
        record.setPurposeString("日常监护");
        record.setCloudRecordId(0L);
        // Blocks until the insert finishes; a non-positive result fails the test here rather than
        // later.
        assertTrue(new RecordDao(app).addRecord(app, record).toBlocking().single() > 0);
        return record;
    }

    /** Taps the home page's Local switch; its list. */
    private static ListView localTab(FragmentActivity main) {
        // Idling the main looper lets the tab switch and list load finish before the list is read.
        main.findViewById(R.id.ll_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.lv_location);
    }

    /** Taps the first row of the local list; the details page it opens. */
    private static Activity open(Activity main, ListView list) {
        // A fresh row view is passed so the click goes to position 0 as the app's listener sees
        // it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getSerializableExtra("Record") instanceof Record);
        // The details page is built from the intent the list actually sent, as the system would
        // start it.
        return Robolectric.buildActivity(LocationDetailsActivity.class, intent).setup().get();
    }

    /** Waits for the details to hand over to the cloud details; checks the server's record against the local one; opens it. */
    private CloudDetailsActivity cloudDetailsOpenedFrom(Activity details, Record record) throws Exception {
        until(details::isFinishing);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Records.Rec rec = Records.record(intent.getStringExtra("jianceId"));
        TutelagePackageData data = samples(record);
        assertEquals(data.getFhr1(), rec.fhr());
        assertEquals(data.getToco(), rec.tocos());
        // Duration is checked in milliseconds on both sides.
        assertEquals(record.getDuration(), rec.length);
        assertArrayEquals(Files.readAllBytes(new File(record.getSoundPath()).toPath()), rec.sound);
        // Both ids are compared as strings, so the server's numeric id matches whatever type the
        // record holds.
        assertEquals(String.valueOf(server.state.userByTel(TEL).id), String.valueOf(rec.userId));
        CloudDetailsActivity cloud = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        // it shows the server's copy, whose sound is there: no sound left to upload
        until(() -> cloud.findViewById(R.id.rl_taiyin).getVisibility() == View.GONE);
        return cloud;
    }

    /**
     * Decodes the JSON sample lists stored in the record.
     */
    private static TutelagePackageData samples(Record record) {
        return new Gson().fromJson(record.getRecordData(), TutelagePackageData.class);
    }

    /**
     * Advances the main looper's clock by `ms` and runs whatever falls due, which drives playback
     * timing.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the page's private `mediaPlayer` field by reflection, so renaming that field breaks
     * these tests with `NoSuchFieldException`.
     */
    private static MediaPlayer player(Activity details) throws Exception {
        java.lang.reflect.Field f = LocationDetailsActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(details);
    }

    /** The points of the curve a view draws now, one per drawn sample. */
    private static List<float[]> drawn(View view) {
        List<float[]> points = new ArrayList<>();
        // A 1×1 bitmap is enough, because only the path calls are recorded, not the pixels.
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // `approximate` returns triples of (fraction, x, y); the loop takes each x, y
                // pair.
                float[] a = path.approximate(0.5f);
                for (int i = 0; i + 2 < a.length; i += 3) {
                    float[] last = points.isEmpty() ? null : points.get(points.size() - 1);
                    // Consecutive duplicate points are dropped, so a point shared by adjacent
                    // segments is counted once, one per sample.
                    if (last == null || last[0] != a[i + 1] || last[1] != a[i + 2]) {
                        points.add(new float[]{a[i + 1], a[i + 2]});
                    }
                }
            }
        });
        return points;
    }
}
