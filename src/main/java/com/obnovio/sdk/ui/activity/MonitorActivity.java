/*
 * Runs the live monitoring screen around NSTService's static state and the shared PackageData
 * sample lists. initData sets up the curve view and, if a run is already going, switches to the
 * running layout; a 500 ms Timer then posts refresh() to the main-thread handler, which shows the
 * doppler's latest sample and, while running, moves the curve and the elapsed time. start() checks
 * the chosen length and the link, clears the shared lists and starts NSTService with the run's
 * extras. Ending early only sets NSTService.is_breakoff. EventBus events then close the screen,
 * and onDestroy releases the service and doppler only when no run remains.
 */
package com.obnovio.sdk.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.cwkj.bluetooth.data.ByteEntity;
import cn.cwkj.bluetooth.parse.ParseData;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.db.PackageData;
import com.obnovio.sdk.model.MonitorStateEvent;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.LocalBluetoothManager;
import com.obnovio.sdk.utils.TaiYinUtils;
import com.obnovio.sdk.view.CurveMonitorPlayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live monitoring screen: the doppler's current heart rate and toco, the user picks the length
 * and starts the run (NSTService records it), the curve grows as samples come; the user can end
 * the run early. An interrupted run ("dis" from NSTService) is reported here.
 */
public class MonitorActivity extends BaseActivity implements View.OnClickListener {

    /** Set in onCreate and never cleared: ObnoVioApplication finishes it without a null check. */
    public static MonitorActivity INSTANCE;

    private TextView tvState, tvFhr, tvToco, tvTime, btnStart, btnEnd;
    private EditText etMinutes;
    private View llChoose;
    private HorizontalScrollView hsvCurve;
    private CurveMonitorPlayView cmdv;
    /**
     * Cancelled in onDestroy, so no refresh is posted against a destroyed screen.
     */
    private Timer timer;
    /**
     * True from showRunning until a "dis" event; refresh() draws the curve and time only while it
     * is set.
     */
    private boolean running;
    /**
     * Run length in minutes, kept so refresh() can show the total next to the elapsed time.
     */
    private int minutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        INSTANCE = this;
        super.onCreate(savedInstanceState);
        // Needed by both @Subscribe methods below; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_monitor);
        tvState = (TextView) findViewById(R.id.tv_monitor_state);
        tvFhr = (TextView) findViewById(R.id.tv_fhr);
        tvToco = (TextView) findViewById(R.id.tv_toco_value);
        tvTime = (TextView) findViewById(R.id.tv_monitor_time);
        etMinutes = (EditText) findViewById(R.id.et_minutes);
        llChoose = findViewById(R.id.ll_choose);
        btnStart = (TextView) findViewById(R.id.btn_start);
        btnEnd = (TextView) findViewById(R.id.btn_end);
        hsvCurve = (HorizontalScrollView) findViewById(R.id.hsv_curve);
        cmdv = (CurveMonitorPlayView) findViewById(R.id.cmdv_monitor);
        btnStart.setOnClickListener(this);
        btnEnd.setOnClickListener(this);
    }

    @Override
    public void initHandler() {
        // Fills the inherited handler field; a no-argument Handler binds to the calling thread's
        // looper, and the timer relies on that being the main thread to touch views.
        handler = new Handler();
    }

    @Override
    public void initData() {
        cmdv.setxMin(0);
        // The curve's y axis runs from 40 to 220, with limit lines at 60 and 210 and a shaded band
        // from 110 to 160.
        cmdv.setyMax(220);
        cmdv.setyMin(40);
        cmdv.setLimitMin(60);
        cmdv.setLimitMax(210);
        cmdv.setSafeMax(160);
        cmdv.setSafeMin(110);
        // The view gets the PackageData lists; refresh() only tells it which index is newest.
        cmdv.setFhrs(PackageData.fhr1);
        cmdv.setRedHearts(PackageData.taidong);
        if (NSTService.is_monitor_start) {
            // Reopened (e.g. from the notification) while a run goes on.
            showRunning(NSTService.time_long);
        }
        // Samples come every 500 ms; the screen follows them from the main thread.
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so each tick is posted to the handler
        // rather than touching views directly; delay 0 gives a first refresh at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }, 0, 500);
    }

    private void refresh() {
        ByteEntity sample = ParseData.currentRate;
        // A heart rate of 0 means no reading and is shown as "--".
        tvFhr.setText(sample.getFhr1() == 0 ? "--" : String.valueOf(sample.getFhr1()));
        tvToco.setText(String.valueOf(sample.getToco()));
        if (running) {
            // n - 1 is the newest sample; with no samples yet the curve is left alone.
            int n = PackageData.fhr1.size();
            if (n > 0) {
                cmdv.add2Position(n - 1);
                cmdv.postInvalidate();
                // Centres the newest point: a point at x = 900 in a 600-wide scroll view gives
                // scrollTo(600, 0).
                hsvCurve.scrollTo((int) cmdv.convertPositionX(n - 1) - hsvCurve.getWidth() / 2, 0);
            }
            // Elapsed over total, e.g. 20 minutes becomes 1,200,000 ms and shows as "20:00".
            tvTime.setText(DateTimeTool.millis2mms(NSTService.current_time_long) + " / "
                    + DateTimeTool.millis2mms(minutes * 60 * 1000L));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            start();
        } else if (v.getId() == R.id.btn_end) {
            // The negative button has no listener, so it only closes the dialog and the run goes
            // on.
            new AlertDialog.Builder(this)
                    .setMessage("监护时间未到，确定结束监护吗？已监护的数据将保存至监护记录")
                    .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NSTService ends the run as interrupted and saves it.
                            NSTService.is_breakoff = true;
                        }
                    })
                    .setNegativeButton("继续监护", null)
                    .show();
        }
    }

    private void start() {
        int length;
        try {
            // Empty or non-numeric input falls to 0 and is rejected just below.
            length = Integer.parseInt(etMinutes.getText().toString().trim());
        } catch (NumberFormatException e) {
            length = 0;
        }
        if (length <= 0) {
            toast("请输入监护时长（分钟）");
            return;
        }
        if (!LocalBluetoothManager.isConnected()) {
            toast("胎心仪未连接，请重新连接");
            return;
        }
        // The lists are cleared before the service starts, so the new curve begins at index 0 and
        // holds no samples from an earlier run.
        PackageData.fhr1.clear();
        PackageData.toco.clear();
        PackageData.taidong.clear();
        PackageData.taidong_auto.clear();
        NSTService.list.clear();
        // Start time in whole seconds; the same string names the voice file and is passed to the
        // service, keeping the two matched.
        String startTime = String.valueOf(System.currentTimeMillis() / 1000);
        startService(new Intent(this, NSTService.class)
                .putExtra("is_monitor_start", true)
                .putExtra("monitor_time_long", length)
                .putExtra("monitor_voice_file_name", TaiYinUtils.getInstance(this).voicePath(startTime))
                .putExtra("monitor_start_time", startTime));
        showRunning(length);
    }

    private void showRunning(int length) {
        running = true;
        minutes = length;
        // The x axis is in seconds: 20 minutes gives xMax 1200.
        cmdv.setxMax(length * 60);
        cmdv.reset();
        llChoose.setVisibility(View.GONE);
        btnEnd.setVisibility(View.VISIBLE);
        tvState.setText("监护中");
    }

    /** NSTService saved an interrupted run while this screen is in front. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Any other String posted on the bus is ignored.
        if (!"dis".equals(event)) {
            return;
        }
        // Stops curve and time updates; the dialog cannot be cancelled, so only its button closes
        // the screen.
        running = false;
        btnEnd.setVisibility(View.GONE);
        tvState.setText("监护中断");
        new AlertDialog.Builder(this)
                .setMessage("胎心监护中断，数据已保存至监护记录中")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /** The ended run has been dealt with elsewhere (its prompt closed or its record opened). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonitorStateEvent(MonitorStateEvent event) {
        // Any MonitorStateEvent closes the screen, but only once NSTService reports that no run is
        // active.
        if (!NSTService.is_monitor_start) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        // While a run is still active, the service and the doppler link stay up after the screen
        // closes, and reopening it resumes through initData.
        if (!NSTService.is_monitor_start) {
            // No run goes on: the service and the doppler link are no longer needed.
            stopService(new Intent(this, NSTService.class));
            LocalBluetoothManager.disconnectBluetooth();
        }
        super.onDestroy();
    }
}
