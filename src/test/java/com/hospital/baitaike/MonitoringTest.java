/*
 * Drives the doppler monitoring flow end to end under Robolectric. A samples file is written to a
 * temporary folder and named by the doppler.samples system property, and it feeds the heart-rate
 * stream. Screens are built and stepped through their lifecycles by hand, and NSTService is
 * started from the intent that the start button queues. Every controller a test builds goes
 * through keep, so tearDown can destroy them newest first. setUp and tearDown reset the Bluetooth
 * link, the static NSTService flags and the property so that runs do not leak into each other.
 */
package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.cwkj.bluetooth.connect.BluetoothReceiver;

import com.google.gson.Gson;
import com.obnovio.sdk.db.PackageData;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.ui.activity.ConnectBleActivity;
import com.obnovio.sdk.ui.activity.LocationDetailsActivity;
import com.obnovio.sdk.ui.activity.MonitorActivity;
import com.obnovio.sdk.ui.activity.MonitorDialogActivity;
import com.obnovio.sdk.ui.activity.MonitorFinishActivity;
import com.obnovio.sdk.utils.LocalBluetoothManager;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Monitoring with the doppler: connect, run, finish or interruption, the saved record. */
public class MonitoringTest extends TestBase {
    /**
     * SN is what the doppler reports through the doppler.sn property; the tests expect it in the
     * sn preference and in each saved record.
     */
    private static final String TEL = "13900139001", SN = "BTK2026120501";

    /**
     * A fresh folder for each test holds the samples files, so a samples path never carries over
     * from an earlier test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Controllers in the order they were opened; tearDown walks this list backwards.
     */
    private final List<ComponentController<?, ?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With no samples property the doppler is not found, which the start test relies on until
        // it writes a file.
        System.clearProperty("doppler.samples");
        System.setProperty("doppler.sn", SN);
        LocalBluetoothManager.disconnectBluetooth();
        // These flags are static and outlive a test in the same JVM, so each test starts with no
        // run marked as started or broken off.
        NSTService.is_monitor_start = false;
        NSTService.is_breakoff = false;
        // The floating window needs overlay permission; granting it lets floatWindow find the
        // window's view once the monitor goes to the background.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        LocalBluetoothManager.disconnectBluetooth();
        // Destroys newest first, so a screen opened from another screen goes before it; a
        // controller that a test already destroyed throws, and that is ignored.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        NSTService.is_monitor_start = false;
        NSTService.is_breakoff = false;
        System.clearProperty("doppler.samples");
    }

    @Test
    public void fullRunFromHomeShowsTheFileAndSavesItsRecord() throws Exception {
        // 190 lines with heart rates 60 to 249; the one-minute run keeps 121 samples, so the file
        // outlasts it.
        samples("run.txt", 60, 190);
        // Marking the server's service paid lets the start button go on to the connect screen
        // instead of the pay dialog.
        server.state.serviceOf(TEL).isPay = true;
        ActivityController<MainActivity> main = logIn();
        TextView start = main.get().findViewById(R.id.tv_monitor);
        // The button only leads on once the home screen has loaded the service and shows the start
        // label.
        until(() -> "开始监护".equals(start.getText().toString()));
        allowLocation();
        start.performClick();
        Intent toConnect = started(ConnectBleActivity.class);
        assertNotNull(toConnect);

        // Lifecycle steps follow a real switch of screens: pause the old screen, set up the new
        // one, then stop the old one.
        main.pause();
        keep(Robolectric.buildActivity(ConnectBleActivity.class, toConnect)).setup();
        assertEquals(SN, SPUtils.getString(app, "sn", ""));
        ActivityController<MonitorActivity> monitor = keep(Robolectric.buildActivity(MonitorActivity.class,
                started(MonitorActivity.class))).setup();
        main.stop();
        // A length of "1" makes the run one minute, 60000 ms.
        ServiceController<NSTService> service = startRun(monitor.get(), "1");
        assertEquals("胎心监护正在后台运行", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString("android.text"));

        // the screen follows the file's heart rates as they come
        TextView fhr = monitor.get().findViewById(R.id.tv_fhr);
        until(() -> line(fhr.getText().toString(), 60) > 0);
        int shown = line(fhr.getText().toString(), 60);
        // Waiting until the value is two lines past the first one shown proves that the screen
        // keeps updating and is not stuck on one value.
        until(() -> line(fhr.getText().toString(), 60) >= shown + 2);
        assertEquals(String.valueOf(line(fhr.getText().toString(), 60) % 50),
                ((TextView) monitor.get().findViewById(R.id.tv_toco_value)).getText().toString());

        // on another screen the floating window shows the value; back on the monitor it goes
        monitor.pause();
        // Bringing home to the front while the monitor is only paused takes the monitor off
        // screen, which is when the floating window appears.
        main.restart().resume();
        monitor.stop();
        // The window must show a line newer than the one seen on the monitor and then advance
        // again, so it is live and not a snapshot.
        until(() -> floatWindow() != null && line(floatWindow().getText().toString(), 60) > shown);
        int floated = line(floatWindow().getText().toString(), 60);
        until(() -> line(floatWindow().getText().toString(), 60) > floated);
        main.pause();
        monitor.restart().resume();
        main.stop();
        // Returning to the monitor removes the floating window.
        assertNull(floatWindow());

        // time up: the record is saved and the finish page opens
        Intent toFinish = waitForStart(MonitorFinishActivity.class, 70);
        // A monitor_finish value of 1 marks a run that reached its length; the interrupted runs
        // below expect 2.
        assertEquals(1, SPUtils.getInt(app, "monitor_finish", -1));
        monitor.pause();
        MonitorFinishActivity finish = keep(Robolectric.buildActivity(MonitorFinishActivity.class, toFinish)).setup().get();
        assertTrue(texts(finish.getWindow().getDecorView()).contains("监护时长 01:00"));
        assertTrue(monitor.get().isFinishing());
        finish.findViewById(R.id.btn_upload).performClick();
        // The upload button hands the saved Record to the location screen as a serializable extra,
        // which is how the test reaches it.
        Record record = (Record) started(LocationDetailsActivity.class).getSerializableExtra("Record");
        assertEquals(60000, record.getDuration());
        assertEquals(SN, record.getSerialNumber());
        assertEquals(String.valueOf(server.state.userByTel(TEL).id), record.getUserid());
        TutelagePackageData data = assertFileSamples(record, 60, 190);
        // At 500 ms per sample, 60000 ms is 120 samples; the record holds one more, and it holds
        // no zero because the link never dropped.
        assertEquals(121, data.getFhr1().size());
        assertFalse(data.getFhr1().contains(0));
        // Once the run has finished, the doppler is disconnected.
        assertFalse(LocalBluetoothManager.isConnected());
    }

    @Test
    public void droppedLinkSavesTheRunAndTellsTheUserOnTheMonitorAndElsewhere() throws Exception {
        ActivityController<MainActivity> main = logIn();
        main.pause();

        // on the monitoring screen: NSTService's "dis" event
        samples("first.txt", 100, 100);
        ActivityController<MonitorActivity> monitor = connect();
        main.stop();
        startRun(monitor.get(), "1");
        TextView time = monitor.get().findViewById(R.id.tv_monitor_time);
        // Dropping the link after about 3 seconds leaves a record well short of the minute.
        until(() -> time.getText().toString().startsWith("00:03 / 01:00"));
        BluetoothReceiver.dropLink();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("胎心监护中断，数据已保存至监护记录中", shadowOf(told).getMessage().toString());
        // Interrupted runs store 2.
        assertEquals(2, SPUtils.getInt(app, "monitor_finish", -1));
        Record first = records().get(0);
        TutelagePackageData data = assertFileSamples(first, 100, 100);
        // For an interrupted run the duration is the sample count times 500 ms; for example, 8
        // samples give 4000.
        assertEquals(data.getFhr1().size() * 500, first.getDuration());
        assertTrue(first.getDuration() < 60000);
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's work is posted to the main looper; idling the looper runs it before
        // the monitor is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.get().isFinishing());
        monitor.pause();
        main.restart().resume();
        // The first monitor is destroyed here, so the second run starts from a new screen.
        monitor.stop().destroy();

        // elsewhere: MonitorDialogActivity; the second run's record holds only its own samples
        samples("second.txt", 170, 60);
        main.pause();
        ActivityController<MonitorActivity> again = connect();
        main.stop();
        startRun(again.get(), "1");
        // More than four buffered samples means the run is under way before the screen is left.
        until(() -> PackageData.fhr1.size() > 4);
        again.pause();
        main.restart().resume();
        again.stop();
        // The link drops while the floating window is up, so the interruption is reported through
        // MonitorDialogActivity and not through the monitor's own dialog.
        until(() -> floatWindow() != null);
        BluetoothReceiver.dropLink();
        Intent toDialog = waitForStart(MonitorDialogActivity.class, 15);
        // The newest record comes first, so get(0) is the second run's record.
        assertEquals(2, records().size());
        assertFileSamples(records().get(0), 170, 60);
        main.pause();
        ActivityController<MonitorDialogActivity> dialog = keep(Robolectric.buildActivity(MonitorDialogActivity.class,
                toDialog)).setup();
        String shown = texts(dialog.get().getWindow().getDecorView());
        assertTrue(shown, shown.contains("胎心监护中断，数据已保存至监护记录中"));
        dialog.get().findViewById(R.id.positiveButton).performClick();
        dialog.pause();
        // Confirming the dialog removes the floating window and finishes the monitor that is still
        // in the background.
        assertNull(floatWindow());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void startNeedsAPaidServiceAndAFoundDoppler() throws Exception {
        ActivityController<MainActivity> main = logIn();
        TextView start = main.get().findViewById(R.id.tv_monitor);
        allowLocation();
        start.performClick();
        // An unpaid service makes the click open a dialog that offers payment, and no connect
        // screen starts.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay));
        assertNull(started(ConnectBleActivity.class));

        server.state.serviceOf(TEL).isPay = true;
        // Pausing and resuming home makes it load the service again, which is now paid.
        main.pause().resume();
        until(() -> "开始监护".equals(start.getText().toString()));
        start.performClick();
        Intent toConnect = started(ConnectBleActivity.class);
        main.pause();

        // no doppler found: it says so and stays, until a retry finds it
        ConnectBleActivity connect = keep(Robolectric.buildActivity(ConnectBleActivity.class, toConnect)).setup().get();
        assertTrue(texts(connect.getWindow().getDecorView()).contains("连接胎心仪失败，请打开胎心仪后重试"));
        assertFalse(connect.isFinishing());
        assertNull(started(MonitorActivity.class));
        // Writing the file now makes the next connect attempt find the doppler.
        samples("run.txt", 100, 100);
        connect.findViewById(R.id.btn_connect).performClick();
        assertNotNull(started(MonitorActivity.class));
        assertTrue(connect.isFinishing());
        assertEquals(SN, SPUtils.getString(app, "sn", ""));
        // Connecting from the connect screen leaves the monitor-location preference false.
        assertFalse(SPUtil.getMonitorLocation(app));
    }

    @Test
    public void theFinishPageComesBackAloneInANewProcess() {
        MonitorActivity.INSTANCE = null; // the system ended the app on the finish page and restores only that page
        // With no monitor instance, the finish page has no run to show; it must stay open with a
        // not-found message and not close.
        MonitorFinishActivity finish = keep(Robolectric.buildActivity(MonitorFinishActivity.class)).setup().get();
        assertFalse(finish.isFinishing());
        assertTrue(texts(finish.getWindow().getDecorView()).contains("未找到本次监护记录"));
    }

    @Test
    public void monitorScreenNeedsALengthAndTheLinkAndLetsTheUserEndEarly() throws Exception {
        // A user id is saved directly because this test does not log in, and records() queries by
        // that id.
        SPUtil.saveUserId(app, "1001");
        samples("run.txt", 100, 100);
        MonitorActivity monitor = connect().get();
        EditText minutes = monitor.findViewById(R.id.et_minutes);
        // With empty minutes the start is refused with a toast.
        minutes.setText("");
        monitor.findViewById(R.id.btn_start).performClick();
        assertEquals("请输入监护时长（分钟）", ShadowToast.getTextOfLatestToast());
        // With the link dropped, even a valid length is refused and no service starts.
        BluetoothReceiver.dropLink();
        minutes.setText("1");
        monitor.findViewById(R.id.btn_start).performClick();
        assertEquals("胎心仪未连接，请重新连接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // a new connection; a start clears the previous run's buffers; the user ends the run early
        PackageData.fhr1.add(999);
        NSTService.list.add(999);
        monitor = connect().get();
        startRun(monitor, "1");
        assertFalse(NSTService.list.contains(999));
        until(() -> PackageData.fhr1.size() > 4);
        monitor.findViewById(R.id.btn_end).performClick();
        // The end button asks for confirmation; pressing yes ends the run as an interruption,
        // stored as 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "胎心监护中断，数据已保存至监护记录中".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(2, SPUtils.getInt(app, "monitor_finish", -1));
        Record record = records().get(0);
        TutelagePackageData data = assertFileSamples(record, 100, 100);
        assertEquals(data.getFhr1().size() * 500, record.getDuration());
    }

    /** Registers TEL through the register screen (which logs in) and opens the home screen. */
    private ActivityController<MainActivity> logIn() {
        return keep(openMain(TEL));
    }

    private void allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Opens the connect screen, which finds the doppler and opens the monitoring screen. */
    private ActivityController<MonitorActivity> connect() {
        ActivityController<ConnectBleActivity> connect = keep(Robolectric.buildActivity(ConnectBleActivity.class)).setup();
        Intent toMonitor = started(MonitorActivity.class);
        assertNotNull(toMonitor);
        connect.pause();
        ActivityController<MonitorActivity> monitor = keep(Robolectric.buildActivity(MonitorActivity.class, toMonitor)).setup();
        connect.stop().destroy();
        return monitor;
    }

    /** Chooses the length, presses start and runs the service it starts. */
    private ServiceController<NSTService> startRun(MonitorActivity monitor, String minutes) {
        ((EditText) monitor.findViewById(R.id.et_minutes)).setText(minutes);
        monitor.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // The chosen minutes travel as the monitor_time_long int extra.
        assertEquals(Integer.parseInt(minutes), intent.getIntExtra("monitor_time_long", 0));
        // Robolectric does not run started services by itself, so the test builds the one the
        // click queued; startCommand(0, 1) passes no flags and start id 1.
        return keep(Robolectric.buildService(NSTService.class, intent)).create().startCommand(0, 1);
    }

    /**
     * Returns its argument, so a builder can be wrapped inline.
     */
    private <C extends ComponentController<?, ?>> C keep(C controller) {
        opened.add(controller);
        return controller;
    }

    /**
     * Writes a samples file of n lines and points the doppler at it. Line i: heart rate base + i, toco i % 50,
     * a movement mark every 7th, an automatic one every 5th, and 2 bytes of sound holding i.
     */
    private File samples(String name, int base, int n) throws IOException {
        StringBuilder sb = new StringBuilder("# fhr,toco,move,autoMove,soundHex\n");
        for (int i = 0; i < n; i++) {
            sb.append(base + i).append(',').append(i % 50).append(',').append(i % 7 == 0 ? 1 : 0).append(',')
                    .append(i % 5 == 0 ? 1 : 0).append(',').append(String.format("%02x%02x", i & 0xff, i >> 8)).append('\n');
        }
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), sb.toString().getBytes("UTF-8"));
        // The doppler reads samples from this path; a later call points it at another file.
        System.setProperty("doppler.samples", file.getPath());
        return file;
    }

    /** The file line a shown heart rate comes from, or -1. */
    private static int line(String fhr, int base) {
        try {
            return Integer.parseInt(fhr) - base;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Each saved sample is a line of the file, in the file's order (no-signal zeros only after a dropped link),
     * and the sound file holds the sound of the lines delivered during the run, in order.
     */
    private static TutelagePackageData assertFileSamples(Record record, int base, int n) throws IOException {
        // The record's data is JSON holding the sample lists.
        TutelagePackageData d = new Gson().fromJson(record.getRecordData(), TutelagePackageData.class);
        assertTrue(d.getFhr1().size() > 2);
        int last = -1;
        boolean dropped = false;
        for (int k = 0; k < d.getFhr1().size(); k++) {
            // i is the file line that sample k came from.
            int i = d.getFhr1().get(k) - base;
            // A zero heart rate is a no-signal sample: the other three channels must be zero
            // there, and once such a sample appears no real sample may follow it.
            if (d.getFhr1().get(k) == 0) {
                dropped = true;
                assertEquals(0, d.getToco().get(k) + d.getTaidong().get(k) + d.getTaidong_auto().get(k));
                continue;
            }
            assertFalse(dropped);
            // Lines never go backwards but may repeat, and they must lie within the file.
            assertTrue("sample " + k, i >= last && i < n);
            assertEquals(i % 50, (int) d.getToco().get(k));
            assertEquals(i % 7 == 0 ? 1 : 0, (int) d.getTaidong().get(k));
            assertEquals(i % 5 == 0 ? 1 : 0, (int) d.getTaidong_auto().get(k));
            last = i;
        }
        byte[] wav = Files.readAllBytes(new File(record.getSoundPath()).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // ByteBuffer.wrap with an offset keeps array indices, so the position starts just past the
        // 44-byte WAV header and absolute index 44 is the first sound value.
        ByteBuffer sound = ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        int first = sound.getShort(44);
        assertTrue(first <= d.getFhr1().get(0) - base + 1); // the line current at the start came before its sound
        // The sound values must count up by one from the first, one short for each line delivered.
        for (int j = 0; sound.remaining() >= 2; j++) {
            assertEquals(first + j, sound.getShort());
        }
        assertTrue(first + (wav.length - 44) / 2 - 1 >= last);
        return d;
    }

    private List<Record> records() {
        // Records of the user id held in preferences.
        return new RecordDao(app).queryRecords(SPUtil.getUserId(app));
    }

    /** The value shown in the floating window, or null when there is none. */
    private TextView floatWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Searches every view the shadow window manager holds for the floating window's value
        // view.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            TextView value = v.findViewById(R.id.tv_float_value);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The next started activity of that class (others started before it are skipped), or null. */
    private Intent started(Class<?> cls) {
        // Each call drains started intents up to the match; skipped intents are gone for later
        // calls, and a miss empties the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the main looper until that activity is started (the 500 ms ticks run in real time). */
    private Intent waitForStart(Class<?> cls, int seconds) {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        // The 1_000_000_000L literal makes the product long, so 70 seconds (70,000,000,000 ns)
        // does not overflow.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        BooleanSupplier done = () -> (found[0] = started(cls)) != null;
        while (!done.getAsBoolean()) {
            assertTrue(cls.getSimpleName() + " not started in time", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping lets real time pass between idles, because the service's ticks depend
                // on it.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return found[0];
    }
}
