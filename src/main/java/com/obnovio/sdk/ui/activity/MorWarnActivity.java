/*
 * Shows a warning that includes the time passed in the intent and, during onCreate, sends a GET
 * request carrying the adviceId extra. The reply goes to a handler that consumes every message
 * without reading it, so nothing on screen depends on the result. All setup happens in onCreate,
 * and the base-class hooks are left empty.
 */
package com.obnovio.sdk.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.NetUtils;
import com.obnovio.sdk.utils.ToastUtil;

import java.util.LinkedHashMap;

public class MorWarnActivity extends BaseActivity {

    private Context mContext;
    private Handler mHandler;
    TextView msg;
    /**
     * Defaults to 0 when the extra is missing, and that 0 is still sent.
     */
    private int adviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_mor_warn);
        msg = findViewById(R.id.msg);

        String time = getIntent().getStringExtra("time");
        adviceId = getIntent().getIntExtra("adviceId", 0);
        // A missing time extra makes the text start with "null" through string concatenation.
        msg.setText(time + "  监护曲线显示异常，请重点关注胎动情况，胎动异常建议立即就医");

        findViewById(R.id.re_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 请求结果不做处理
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return true;
            }
        });
        // Called only after mHandler is assigned, so the request has a handler to deliver its
        // reply to.
        getData();
    }

    private void getData() {

        if (NetUtils.isNetworkConnected(mContext)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("adviceId", "" + adviceId);
            NetsUtils.requestGet(mContext, params, Urls.WARN, mHandler, 1001);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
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
}
