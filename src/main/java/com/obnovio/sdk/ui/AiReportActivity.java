/*
 * Loads one AI assessment report and shows it in one of three panels. initData reads the
 * "adviceId" extra and passes it to getReport, which posts a signed request to Urls.AiReport. The
 * reply comes back on the handler as message 1002, which parses it into an AiReportBean and calls
 * setData. setData uses the views bound in initView, so setMyContentView has to have run before a
 * reply arrives. The progress dialog opened by getReport is closed in the handler, on both the
 * normal path and the exception path.
 */
package com.obnovio.sdk.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.AiReportBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.TimeUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.utils.WtxImageLoader;
import com.obnovio.sdk.view.CustomProgress;

import java.util.LinkedHashMap;

public class AiReportActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout back;
    private TextView titleText;
    /**
     * Filled only from the "adviceId" intent extra; when the extra is absent it stays null and is
     * still put into the request parameters.
     */
    private String adviceId;
    private TextView tvResult;
    private ImageView ivImg;
    private TextView tvBaseline;
    private TextView tvAcc;
    private TextView tvDec;
    private TextView tvCoto;
    private TextView tvAdvice;
    private TextView tvPrompt;
    private LinearLayout llDetails;
    private RelativeLayout rlCreate;
    private RelativeLayout rlNo;
    private TextView tvAiCreate;
    private TextView tvAiNo;
    private ImageView ivAdvice;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_ai_report);
        initView();
    }

    @Override
    public void initHandler() {
        // Only messages with what 1002 are handled, which is the code getReport passes to
        // requestPost; any other message code is ignored apart from the superclass call.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1002) {
                    try {
                        // Concatenating with "" always gives a String: a null obj becomes the text
                        // "null" instead of throwing here.
                        String str = "" + msg.obj;
                        String result = ParserNetsData.parser(context, str);
                        // When the parser returns an empty result, setData is skipped but the
                        // dialog below is still closed, so the page keeps its layout defaults.
                        if (!TextUtils.isEmpty(result)) {
                            AiReportBean reportBean = ParserNetsData.fromJson(result, AiReportBean.class);
                            setData(reportBean);
                        }
                        if (CustomProgress.isDialogShow()) {
                            CustomProgress.dismissDia();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A reply that does not parse must not leave the page blocked.
                        CustomProgress.dismissDia();
                    }
                }
            }
        };
    }

    /**
     * For status -1, 0 or 1 exactly one of llDetails, rlCreate and rlNo is made visible, and the
     * message or data is written into that panel. Any other status changes nothing.
     */
    private void setData(AiReportBean reportBean) {

        if (reportBean.getStatus() == -1) {//生成失败
            llDetails.setVisibility(View.GONE);
            rlCreate.setVisibility(View.VISIBLE);
            rlNo.setVisibility(View.GONE);
            tvAiCreate.setText(reportBean.getMsg());
        } else if (reportBean.getStatus() == 0) {//数据不符合
            llDetails.setVisibility(View.GONE);
            rlCreate.setVisibility(View.GONE);
            rlNo.setVisibility(View.VISIBLE);
            tvAiNo.setText(reportBean.getMsg());
        } else if (reportBean.getStatus() == 1) {//成功
            llDetails.setVisibility(View.VISIBLE);
            rlCreate.setVisibility(View.GONE);
            rlNo.setVisibility(View.GONE);
            tvResult.setText("评估结果：" + reportBean.getData().getAiResult());
            WtxImageLoader.getInstance().displayImage(this, reportBean.getData().getImgUrl(), ivImg);
            // The 110-160 range is fixed text and is never compared with the value; for example, a
            // baseline of 140 reads "基线（bpm）：140（正常参考范围：110-160）".
            tvBaseline.setText("基线（bpm）：" + reportBean.getData().getBaseline() + "（正常参考范围：110-160）");
            tvAcc.setText("加速：" + reportBean.getData().getAccNum() + "次");
            tvDec.setText("减速：" + reportBean.getData().getDecNum() + "次");
            tvCoto.setText("宫缩：" + reportBean.getData().getCotoNum() + "次");
            tvAdvice.setText("基线变异：" + reportBean.getData().getBaselineVariation());
            tvPrompt.setText(reportBean.getData().getPrompt());
            // The guidance field is loaded as an image URL into ivAdvice, the same way imgUrl is
            // loaded into ivImg.
            WtxImageLoader.getInstance().displayImage(this, reportBean.getData().getGuidance(), ivAdvice);
        }
    }

    @Override
    public void initData() {
        adviceId = getIntent().getStringExtra("adviceId");
        getReport(adviceId, TimeUtil.getCurrentMmTime() + "");
    }

    /**
     * time is the current time in milliseconds as a decimal string; it is sent as "timestamp" and
     * is included in the signature.
     */
    private void getReport(String adviceId, String time) {
        if (NetsUtils.isNetWorkConnected(this)) {
            CustomProgress.show(this, "加载中...", false, null);
            // LinkedHashMap keeps insertion order, so the signer sees adviceId, userId and
            // timestamp in that order. sign is computed before it is put, so it is not part of its
            // own input.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("adviceId", adviceId);
            params.put("userId", SPUtil.getUserId(this));
            params.put("timestamp", time);
            String sign = WTXUtils.getSignUpPhp(params);
            params.put("sign", sign);
            // The reply is delivered to handler with what 1002, the only code handleMessage reacts
            // to.
            NetsUtils.requestPost(this, params, Urls.AiReport, handler, 1002);
        } else {
            // Offline, only a toast appears: no dialog is opened, no request is sent and the
            // panels stay as the layout defines them.
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        tvResult = (TextView) findViewById(R.id.tv_result);
        ivImg = (ImageView) findViewById(R.id.iv_img);
        tvBaseline = (TextView) findViewById(R.id.tv_baseline);
        tvAcc = (TextView) findViewById(R.id.tv_acc);
        tvDec = (TextView) findViewById(R.id.tv_dec);
        tvCoto = (TextView) findViewById(R.id.tv_coto);
        tvAdvice = (TextView) findViewById(R.id.tv_advice);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        llDetails = (LinearLayout) findViewById(R.id.ll_details);
        rlCreate = (RelativeLayout) findViewById(R.id.rl_create);
        rlNo = (RelativeLayout) findViewById(R.id.rl_no);
        tvAiCreate = (TextView) findViewById(R.id.tv_ai_create);
        tvAiNo = (TextView) findViewById(R.id.tv_ai_no);
        titleText.setText("报告详情");
        ivAdvice = (ImageView) findViewById(R.id.iv_advice);

        back = (RelativeLayout) findViewById(R.id.back);
        // Only the back bar gets a listener, and onClick handles only R.id.back, by finishing.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

}
