package com.obnovio.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.utils.LocalBluetoothManager;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;

/**
 * Connects the fetal doppler, then opens the monitoring screen. A failed connection is shown
 * here with a retry button.
 */
public class ConnectBleActivity extends BaseActivity {

    private TextView tvState;
    private TextView btnConnect;

    /** The phone number is not needed to reach the doppler. */
    public static void startActivity(Context context, String phone) {
        context.startActivity(new Intent(context, ConnectBleActivity.class));
    }

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_connect_ble);
        tvState = (TextView) findViewById(R.id.tv_connect_state);
        btnConnect = (TextView) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
    }

    @Override
    public void initHandler() {
    }

    @Override
    public void initData() {
        connect();
    }

    private void connect() {
        String sn = LocalBluetoothManager.connect();
        if (sn == null) {
            tvState.setText("连接胎心仪失败，请打开胎心仪后重试");
            btnConnect.setVisibility(View.VISIBLE);
            return;
        }
        SPUtils.putString(this, "sn", sn);
        // The service is home monitoring: every run is out of hospital.
        SPUtil.setMonitorLocation(this, false);
        startActivity(new Intent(this, MonitorActivity.class));
        finish();
    }
}
