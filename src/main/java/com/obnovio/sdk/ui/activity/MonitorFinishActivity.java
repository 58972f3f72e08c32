/*
 * After a run ends, stops NSTService if no run is active, loads the current user's local records
 * and takes the first as this run, showing its length. The upload button opens
 * LocationDetailsActivity with that record; either button then closes this screen.
 */
package com.obnovio.sdk.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.SPUtil;

import java.util.List;

/**
 * The run has ended and its record is saved: offers to upload it, by opening it in
 * LocationDetailsActivity.
 */
public class MonitorFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when no record is found; the upload button is hidden then, so onClick never sends
     * a null record.
     */
    private Record record;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_monitor_finish);
        findViewById(R.id.btn_upload).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);
    }

    @Override
    public void initHandler() {
    }

    @Override
    public void initData() {
        if (!NSTService.is_monitor_start) {
            stopService(new Intent(this, NSTService.class));
        }
        // Relies on queryRecords returning the newest record first, as the record list shows them.
        List<Record> records = new RecordDao(this).queryRecords(SPUtil.getUserId(this));
        TextView info = (TextView) findViewById(R.id.tv_finish_info);
        if (records.isEmpty()) {
            info.setText("未找到本次监护记录");
            findViewById(R.id.btn_upload).setVisibility(View.GONE);
        } else {
            record = records.get(0);
            info.setText("监护时长 " + DateTimeTool.millis2mms(record.getDuration()) + "，数据已保存至本地记录");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_upload) {
            startActivity(new Intent(this, LocationDetailsActivity.class).putExtra("Record", record));
        }
        // Runs for both buttons, so later simply closes the screen.
        finish();
    }
}
