/*
 * A dialog-styled activity shown when fetal monitoring stops. It picks an "interrupted" or a
 * "finished" message, sets the buttons to match and makes the first line a bold 14sp heading. The
 * positive button resets the floating monitor window's background. Unless the stored
 * "monitor_finish" value is 1, it also removes that window, posts MonitorStateEvent(1) and resets
 * "monitor_finish" to -1. The negative button opens MonitorFinishActivity.
 */
package com.obnovio.sdk.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.MonitorStateEvent;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.utils.CommonUtil;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.floatwindow.MyWindowManager;

import org.greenrobot.eventbus.EventBus;

public class MonitorDialogActivity extends BaseActivity {

    TextView message;
    TextView positiveButton;
    TextView negativeButton;
    LinearLayout rootview;
    View line;
    String msg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monitor_dialog);
        message = (TextView) findViewById(R.id.message);
        positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        rootview = (LinearLayout) findViewById(R.id.rootview);
        line = findViewById(R.id.line_vertical);
        try {
            // The interrupted variant needs both the service flag and monitor_finish == 2. Every
            // other case gets the finished variant with an upload button.
            if (NSTService.is_breakoff && SPUtils.getInt(this, "monitor_finish", -1) == 2) {
                msg = "\n监护提醒\n\n胎心监护中断，数据已保存至监护记录中";
                positiveButton.setText("关闭");
                negativeButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                msg = "\n监护提醒\n\n胎心监护已结束，请及时关注胎心变化，前去上传。";
                positiveButton.setText("稍后");
                negativeButton.setText("去上传");
            }

            SpannableString styledText = new SpannableString(msg);

            // "\n监护提醒".length() is 5: the newline plus four characters. So only the heading line
            // gets the bold and size spans, and the body keeps the TextView's style.
            styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, "\n监护提醒".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(
                    new AbsoluteSizeSpan(CommonUtil.sp2px(this, 14)),
                    0,
                    "\n监护提醒".length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setText(styledText);
            // Tapping outside closes the dialog; this is skipped if building the message threw.
            setFinishOnTouchOutside(true);
        } catch (Exception e) {
            LogUtils.e("exception=" + e.getMessage());
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules closing, so the state update below still runs.
                // overridePendingTransition after finish sets the exit animation.
                MyWindowManager.getInstance().changeMonitorWindowBk();
                finish();
                // When "monitor_finish" is 1 the floating window and the stored state are left
                // alone. Any other value, including the default -1, clears them and notifies
                // subscribers.
                if (SPUtils.getInt(MonitorDialogActivity.this, "monitor_finish", -1) != 1) {
                    MyWindowManager.removeMonitorWindow(getApplicationContext());
                    EventBus.getDefault().post(new MonitorStateEvent(1));
                    SPUtils.putInt(MonitorDialogActivity.this, "monitor_finish", -1);
                }
                overridePendingTransition(0, R.anim.monitor_exit);
            }

        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the upload screen. In the interrupted variant this button is hidden, so it
                // is reachable only from the finished variant.
                startActivity(new Intent(MonitorDialogActivity.this, MonitorFinishActivity.class));
                finish();
            }
        });
    }

    @Override
    public void setMyContentView() {

    }

    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {

    }

    /**
     * Finishes the activity for code that holds a reference to it, with no state reset or exit
     * animation.
     */
    public void closeThisWindow() {
        finish();
    }
}
