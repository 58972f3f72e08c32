/*
 * Acts as the Application for the monitoring SDK and publishes itself and its context through
 * static fields. On creation it registers activity lifecycle callbacks, a Bluetooth receiver and a
 * crash handler. The callbacks read NSTService.is_monitor_start to decide between removing the
 * floating monitor window and checking its permission. They also close MonitorActivity.INSTANCE
 * when the finish or dialog page appears. A Bluetooth power-off or ACL disconnect sets
 * NSTService.is_breakoff, and terminating mid-monitoring records the state and stops the service.
 */
package com.obnovio.sdk;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import cn.cwkj.bluetooth.connect.BluetoothListener;
import cn.cwkj.bluetooth.connect.BluetoothReceiver;
import cn.cwkj.bluetooth.utils.ToastUtils;

import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.ui.activity.MonitorActivity;
import com.obnovio.sdk.ui.activity.MonitorDialogActivity;
import com.obnovio.sdk.ui.activity.MonitorFinishActivity;
import com.obnovio.sdk.utils.Control;
import com.obnovio.sdk.utils.CrashUtil;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.SDUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.floatwindow.MyWindowManager;
import com.obnovio.sdk.utils.floatwindow.RomUtils;

public class ObnoVioApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate, so both statics are null until the application has been created.
     */
    public static Context context;
    public static ObnoVioApplication instance;
    /**
     * True while the most recently started activity is MonitorActivity; set in onActivityStarted.
     */
    public static boolean isMonitor = false;
    /**
     * Holds the last resumed activity; it is replaced on each onActivityResumed and never cleared.
     */
    public Activity activityInstance;

    public void setRelease(boolean release) {
        // Writes a process-wide flag in Control, so it affects every reader of Control.isRelease.
        Control.isRelease = release;
    }

    public static ObnoVioApplication getInstance() {

        return instance;
    }

    private void initReceiver() {
        BluetoothReceiver receiver = new BluetoothReceiver();
        // Registered with the application context rather than an activity; of all the callbacks,
        // only onStateOFF and onActionAclDisConnected act on events.
        receiver.register(getApplicationContext());
        receiver.setListener(new BluetoothListener() {
            @Override
            public void onStateOn() {

            }

            @Override
            public void onPairingRequest(BluetoothDevice device, String pwd, String pin, int type) {

            }

            @Override
            public void onFound(BluetoothDevice device, String pwd, short rssi, BluetoothClass bluetoothClass) {

            }

            @Override
            public void onDiscoveryStarted() {

            }

            @Override
            public void onDiscoveryFinished() {

            }

            @Override
            public void onLocalNameChanged(String name) {

            }

            @Override
            public void remoteClassChanged(BluetoothDevice device, BluetoothClass bluetoothClass) {

            }

            @Override
            public void onRemoteNameChanged(BluetoothDevice device, String name) {

            }

            @Override
            public void onStateOFF() {
                // Sets the same NSTService flag as an ACL disconnect, so turning Bluetooth off is
                // treated like a lost connection.
                NSTService.is_breakoff = true;
            }

            @Override
            public void onRequestBluetoothEnable() {

            }

            @Override
            public void onActionAclDisConnected() {//蓝牙连接断开
                LogUtils.e("onActionAclDisConnected");
                //断开蓝牙连接
                NSTService.is_breakoff = true;

            }

            @Override
            public void onConnect(BluetoothDevice device) {

            }

            @Override
            public void onDisconnect(BluetoothDevice device) {

            }
        });
    }

    /**
     * 监听Activity生命周期回调
     */
    private void registerActivitySwitchListener() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Starting any other activity, such as a dialog over the monitor page, sets the
                // flag to false.
                if (activity instanceof MonitorActivity) {
                    isMonitor = true;
                } else {
                    isMonitor = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityInstance = activity;
                if (NSTService.is_monitor_start) {//如果需要开启悬浮窗,判断当前的Acitivity是否是监测页,是则移飞悬浮窗
                    if (activity instanceof MonitorActivity) {
                        MyWindowManager.removeMonitorWindow(getApplicationContext());
                    } else {//否则开启悬浮提醒

                        // flag is true only on API level M or lower when the RomUtils ROM check
                        // passes; it feeds only the log line below.
                        boolean flag = false;
                        // 判断给予权限的版本
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        } else {
                            if (RomUtils.checkIsHuaweiRom()) {
                                flag = true;
                            }
                        }
                        LogUtils.e("flag="+flag);

                        // Each resume of a non-monitor activity while monitoring runs the
                        // permission check again against that activity.
                        MyWindowManager.getInstance().applyAndCheckPermission(activity);
                    }
                } else {
                    // Reaching the finish page closes MonitorActivity.INSTANCE unless it is
                    // already finishing, or gone with the process the page was restored without.
                    if (activity instanceof MonitorFinishActivity) {//监测完成页
                        if (MonitorActivity.INSTANCE != null && !MonitorActivity.INSTANCE.isFinishing()) {
                            MonitorActivity.INSTANCE.finish();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing MonitorDialogActivity always finishes the monitor page, if this process has one.
                if (activity instanceof MonitorDialogActivity && MonitorActivity.INSTANCE != null) {//关闭监测页
                    MonitorActivity.INSTANCE.finish();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context and instance are assigned before the listeners are registered, so the callbacks
        // can use getInstance() and context.
        context = getApplicationContext();
        instance = this;
        registerActivitySwitchListener();
        initReceiver();
        CrashUtil.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Records -1 under monitor_finish and stops NSTService only if monitoring was running;
        // otherwise termination does nothing extra.
        if (NSTService.is_monitor_start) {//如果监测中结束整个应用，更新本地存储状态
            SPUtils.putInt(this, "monitor_finish", -1);
            Intent intentStop = new Intent(this, NSTService.class);
            stopService(intentStop);//结束整个应用，停止NST服务
        }
    }

    public void creatDir() {
        if (SDUtil.SDCardState()) {//SD卡是否可用
            // SDUtil.SDCardFree() must exceed 1, in whatever unit it returns, before the directory
            // is created; otherwise a low-memory toast is shown.
            if (SDUtil.SDCardFree() > 1) {
                SDUtil.creatDir();
            } else {
                ToastUtils.showShort(context, "内存不足");
            }
        } else {
            ToastUtils.showShort(context, "内存卡不可用");
        }
    }
}
