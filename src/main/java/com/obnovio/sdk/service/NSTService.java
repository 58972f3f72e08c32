/*
 * Runs one fetal-heart monitoring session as an Android Service. onStartCommand resets shared
 * static state, starts TaiYinUtils recording and playback, and starts a 500 ms Timer that copies
 * the parser's latest sample into static lists. The timer thread posts messages to a main-thread
 * Handler, which either updates the floating window or ends the session on timeout or when
 * is_breakoff is set. Ending the session stops the timer and stores a Record with the
 * Gson-serialized PackageData lists through RecordDao. The insert callback then opens a page,
 * posts an event or shows a dialog, and disconnects Bluetooth. Status is shared through public
 * static fields and the "monitor_finish" preference: 0 while running, 1 on normal completion, 2 on
 * interruption.
 */
package com.obnovio.sdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.cwkj.bluetooth.data.ByteEntity;
import cn.cwkj.bluetooth.parse.ParseData;

import com.google.gson.Gson;
import com.obnovio.sdk.ObnoVioApplication;
import com.obnovio.sdk.R;
import com.obnovio.sdk.db.PackageData;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.ui.activity.MonitorActivity;
import com.obnovio.sdk.ui.activity.MonitorFinishActivity;
import com.obnovio.sdk.utils.AndroidScheduler;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.LocalBluetoothManager;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.SPUUIDUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.TaiYinUtils;
import com.obnovio.sdk.utils.floatwindow.MyWindowManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NSTService extends Service {

    public static TaiYinUtils taiYinUtils;

    // 开始 改变 动作
    public static final int START = 0x00, CHANGE = 0x01, REFRESH_VALUE = 2, DEFAULT = 0x03, INTERRUPT = 0x04;
    // 监护总时长(分钟)、当前已监护时长(毫秒)
    public static int time_long, current_time_long;

    // 监护是否在进行
    public static boolean is_monitor_start;
    // 是否终止
    public static boolean is_breakoff;
    // 胎心数据
    public static List<Integer> list = new ArrayList<Integer>();
    String voiceName, bondedDeviceAddress, address, start_time;
    /**
     * Message code for a finished session; its value differs from REFRESH_VALUE and INTERRUPT, the
     * other two codes the Handler acts on.
     */
    public static final int TIME_OUT = 0x0B;

    /**
     * Written on the Timer thread and read on the main thread for the REFRESH_VALUE update; it
     * always refers to the latest sample taken.
     */
    ByteEntity byteEntity;

    Timer timer;
    long t1, t2;

    private static Disposable mDisposable;
    private static int stateFlag = 0;
    private long flag = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called from onCreate so the notification exists before any start command; on Android 8.0
        // and later this makes the service foreground.
        sendNotification();
        Log.e("TAG", "onCreate:------service ");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents
        // and the shared static fields.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TAG", "onStartCommand:------service ");
        // A null intent, which the system can deliver when it restarts the service after killing
        // it, skips the reset and starts no timer.
        if (intent != null) {
            current_time_long = 0;
            is_breakoff = false;
            // Setting "monitor_finish" to 0 marks the session as running; the Handler later writes
            // 1 or 2.
            SPUtils.putInt(this, "monitor_finish", 0);
            is_monitor_start = intent.getBooleanExtra("is_monitor_start", false);
            // The duration is in minutes and defaults to 0, which makes the first tick time out.
            time_long = intent.getIntExtra("monitor_time_long", 0);
            voiceName = intent.getStringExtra("monitor_voice_file_name");
            start_time = intent.getStringExtra("monitor_start_time");
            Log.d("TAG", "onStartCommand:------start_time " + start_time);
            LogUtils.e("time_long=" + time_long + " voiceName=" + voiceName);
            TaiYinUtils taiYinUtils = TaiYinUtils.getInstance(getApplicationContext());
            // Concatenating with "" turns a missing start time into the text "null" instead of
            // passing null.
            taiYinUtils.start(getApplicationContext(), start_time + "");
            TaiYinUtils.getInstance(getApplicationContext()).playVoice();
            startCountTimer(time_long);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Ticks every 500 ms on the Timer's own thread, starting at once. Each tick copies the
     * parser's latest sample into list and the PackageData lists and adds 500 to
     * current_time_long. Example: minute = 20 gives a 1,200,000 ms limit, first passed on tick
     * 2401 at 1,200,500 ms. minute = 0, the default when the extra is missing, times out on the
     * first tick.
     */
    private void startCountTimer(final int minute) {
        // Cancelling first ensures a repeated start command leaves only one timer adding samples.
        cancelCountTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // getFhr1 and the other getters are called on this directly, so
                // ParseData.currentRate must be set before the first tick.
                byteEntity = ParseData.currentRate;
                list.add(byteEntity.getFhr1());
                handler.sendEmptyMessage(REFRESH_VALUE);

                PackageData.fhr1.add(byteEntity.getFhr1());
                PackageData.toco.add(byteEntity.getToco());
                PackageData.taidong.add(byteEntity.getTaidong());
                PackageData.taidong_auto.add(byteEntity.getTaidong_auto());

                // The 500 added here matches the timer period, so the elapsed time is a count of
                // ticks, not measured time.
                current_time_long += 500;
                Log.e("jianhu--", "监护中-current_time_long--" + current_time_long);
                // The limit uses int arithmetic: 35,791 minutes gives 2,147,460,000 and fits,
                // while 35,792 minutes gives 2,147,520,000, which exceeds the int maximum. The
                // timer keeps ticking until the Handler handles TIME_OUT on the main thread.
                if (current_time_long > minute * 60 * 1000) {
                    Log.e("jianhu--", "监护结束current_time_long--" + current_time_long);
                    handler.sendEmptyMessage(TIME_OUT);
                } else if (is_breakoff && current_time_long <= minute * 60 * 1000 && is_monitor_start) {

                    // An interruption needs is_breakoff set from outside this class while
                    // is_monitor_start is still true.
                    handler.sendEmptyMessage(INTERRUPT);
                }
            }
        };
        // Timer.schedule with a period uses fixed delay, so late ticks push later ones back and a
        // session can run longer in wall time than current_time_long shows.
        timer.schedule(task, 0, 500);
    }

    private void cancelCountTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * This field is created when the service object is built on the main thread, so the
     * no-argument Handler delivers messages there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_VALUE:
                    // byteEntity is null until the first tick, so a refresh before then is
                    // skipped.
                    if (byteEntity != null)
                        MyWindowManager.setMonitorWindowValue(String.valueOf(byteEntity.getFhr1()));
                    break;
                case INTERRUPT:
                    is_monitor_start = false;
                    SPUtils.putInt(NSTService.this, "monitor_finish", 2);
                    finishMonitor();
                    LogUtils.e("NSTService+is_breakoff=" + is_breakoff);
                    break;
                case TIME_OUT://正常完成
                    // Setting the duration to the planned length drops the overshoot: 20 minutes
                    // stores 1,200,000 ms instead of the 1,200,500 reached on the last tick.
                    current_time_long = time_long * 60 * 1000;
                    is_monitor_start = false;
                    // Clearing is_breakoff sends saveDataDB down the normal-completion branch.
                    is_breakoff = false;
                    SPUtils.putInt(NSTService.this, "monitor_finish", 1);
                    finishMonitor();
                    break;
                default:
                    break;
            }
        }
    };

    private void saveDataDB() {
        // The UUID is saved first so the getUUID call below returns it as the local record id.
        SPUUIDUtils.saveUUID(this);
        Record record = new Record();
        // The monitoring-location preference is stored as the text "1" or "0".
        if (SPUtil.getMonitorLocation(this))
            record.setInside("1");
        else
            record.setInside("0");
        record.setUserid(SPUtil.getUserId(this));
        record.setLocalrecordid(SPUUIDUtils.getUUID(this));
        record.setSerialNumber(SPUtils.getString(this, "sn", ""));
        record.setUploadStateTaiyin(0);
        record.setRecordStartTime(start_time);
        // Gestational weeks are computed from the due date stored in preferences.
        record.setGestationalWeeks(DateTimeTool.getGestationalWeek(DateTimeTool.toDate(SPUtil.getYuChanQi(this))));
        record.setDuration(current_time_long);

        Log.e("jianhu--", "存的  current_time_long--" + current_time_long);
        TutelagePackageData data = new TutelagePackageData();
        data.setFhr1(PackageData.fhr1);
        data.setTaidong_auto(PackageData.taidong_auto);
        data.setToco(PackageData.toco);
        data.setTaidong(PackageData.taidong);
        // Gson serializes the four PackageData lists into one JSON string at this moment, so the
        // record holds a snapshot of them.
        record.setRecordData(new Gson().toJson(data));
        record.setSoundPath(voiceName);
        // Feeling, purpose and cloud record id get fixed defaults here, not values from the
        // session.
        record.setFeelingId(0);
        record.setFeelingString("高兴");
        record.setPurposeId(0);
        record.setPurposeString("日常监护");
        record.setCloudRecordId(0L);

        try {
            TaiYinUtils taiYinUtils = TaiYinUtils.getInstance(getApplicationContext());
            // The audio is saved before the insert; if save throws, the insert is skipped and only
            // the catch below logs it.
            taiYinUtils.save();

            RecordDao recordDao = new RecordDao(this);
            // The insert runs on the computation scheduler and the callback runs on the main
            // thread, which lets it start activities and post UI work.
            recordDao.addRecord(this, record)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidScheduler.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long rowId) {
                            // addRecord returns -1 when the insert failed; then no page or dialog is
                            // shown.
                            if (rowId.intValue() != -1) {
                                // is_breakoff separates an interrupted session from a finished
                                // one, and isMonitor tells whether the monitoring page is showing.
                                if (is_breakoff) {
                                    if (ObnoVioApplication.getInstance().isMonitor) {
                                        LogUtils.e("在监护页面,通知监测页面链接中断");
                                        // The monitoring page is told about the interruption
                                        // through the EventBus string "dis" rather than a new
                                        // activity.
                                        EventBus.getDefault().post("dis");
                                    } else {
                                        LogUtils.e("弹窗提示中断");
                                        toShowInterruptPage();
                                    }
                                } else {
                                    if (ObnoVioApplication.getInstance().isMonitor) {
                                        LogUtils.e("在监护页面,通知监测页面跳转到监护完成页面");
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                        // started from a Service context, not an Activity.
                                        startActivity(new Intent(NSTService.this, MonitorFinishActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } else {
                                        toShowInterruptPage();
                                        LogUtils.e("不在监护页面,弹窗提示去上傳");
                                    }
                                    LogUtils.e("数据插入成功");
                                }
                            } else {
                                LogUtils.e("数据插入失败");
                            }
                            // 断开蓝牙，下次监护需重新连接
                            current_time_long = 0;
                            LocalBluetoothManager.disconnectBluetooth();

                        }
                    });
        } catch (Exception e) {
            LogUtils.e("e=" + e.getMessage());
        }

        // Logged as soon as the subscription is made, before the insert has finished.
        LogUtils.e("NSTservice+onComplete ");
    }

    /**
     * Returns the parser's current sample object itself, the same reference the timer reads.
     */
    public ByteEntity getMonitorData() {
        return ParseData.currentRate;
    }


    /**
     * Stops only the timer and the running flag; the Service itself keeps running.
     */
    public void stopNSTService() {
        cancelCountTimer();
        is_monitor_start = false;
        LogUtils.e("stopNSTService");
    }

    private void finishMonitor() {
        LogUtils.e("finishMonitor");
        // The timer is stopped before saving so no further samples are added to the lists being
        // serialized.
        stopNSTService();
        saveDataDB();
    }

    /**
     * 监护结束后弹出提示弹窗
     */
    private void toShowInterruptPage() {
        // Posting to the Handler runs the dialog on the main thread after the current message
        // finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyWindowManager.getInstance().showMonitorFinishDialog(ObnoVioApplication.getInstance());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("service onDestroy----");
        // Only the timer is stopped here, so a session destroyed midway is not saved by this path.
        stopNSTService();
    }

    private void sendNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  //8.0及以上使用通知渠道
            startForegroundNotification();
        } else {
            // Below Android 8.0, the notification is only posted with notify and startForeground
            // is never called, so the service is not made foreground.
            Intent intent = new Intent(this, MonitorActivity.class);
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_sdk_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sdk_launcher))
                    .setContentTitle("通知")
                    .setContentText("胎心监护正在后台运行")
                    .setContentIntent(PendingIntent.getActivities(this, 100, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setAutoCancel(true);
            Notification notify = builder.build();
            NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationMgr.notify(1, notify);
        }


    }

    //该方法是 8.0以后需要调用的通知
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification;
            // The PendingIntent is immutable here, while the pre-8.0 branch uses
            // FLAG_CANCEL_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, 100, new Intent[]{new Intent(this, MonitorActivity.class)}, PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            //这里设置 ID 和 name 是 NotificationChannel 的关键
            NotificationChannel channel = new NotificationChannel("channel_1", "123", NotificationManager.IMPORTANCE_LOW);
            // Creating a channel that already exists with the same values has no effect, so
            // repeated onCreate calls are harmless.
            notificationManager.createNotificationChannel(channel);
            //前台服务通知
            Notification.Builder builder = new Notification.Builder(this, "channel_1")//与channelId对应
                    .setContentTitle("通知")
                    .setContentText("胎心监护正在后台运行")
                    .setSmallIcon(R.mipmap.ic_sdk_launcher)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notification = builder.build();
            // Notification id 1 is the same one the pre-8.0 branch uses with notify.
            startForeground(1, notification);
        }
    }

}
