/*
 * Shows the details of one monitoring question and the doctor's reply to it, plus the doctor's
 * service hours and an optional payment panel. The intent extras read in setMyContentView give the
 * record id, a branch flag and the title, and the views are bound there. initData then starts two
 * GET requests that report back through the handler built in initHandler under different message
 * codes. Each result is parsed and written straight into the views. The handler must exist before
 * initData runs, because every request is given that handler to post its result to.
 */
package com.obnovio.sdk.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.CheckPayResp;
import com.obnovio.sdk.model.CloudDetailsResp;
import com.obnovio.sdk.model.ReplyDetailsResp;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.net.model.TestModel;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.TextViewUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WtxImageLoader;
import com.obnovio.sdk.view.CustomProgress;
import com.obnovio.sdk.view.RoundImageView;

import java.util.LinkedHashMap;

/**
 * Screen for a single reply; its only click action closes the screen from the back button.
 */
public class ReplyDetailsActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout back;
    private TextView tvAskPurpose;
    private TextView tvFeeling;
    private TextView tvQuestion;
    private TextView tvAskTime;
    private RoundImageView ivDoctorHeadPic;
    private RoundImageView iv_wo_head_icon;
    private TextView tvDoctorName;
    private TextView tvDoctorTitle;
    private TextView tvHospitalName;
    private TextView tvReplyContext;
    private TextView tvReplyTime;

    /**
     * Record id from the "jianceId" extra; it is sent as "jianceId" for the reply lookup and as
     * "adviceId" for the payment check.
     */
    private String jianceId;
    private String title;
    /**
     * Branch flag from the "yuanIorO" extra; only the exact string "1" selects the fixed-text
     * branch in setAskData, and null or any other value takes the server-data branch.
     */
    private String yuanIorO;
    private RelativeLayout service_layout;
    private TextView tv_pay_explain, tv_service_time;
    /**
     * Last parsed payment-check response, kept as a field by message code 1.
     */
    private CheckPayResp resp;
    private TextView tv_wo_head_name;
    private RelativeLayout fl_pay;
    private View break_line;

    /**
     * Reads the intent extras before inflating the layout, then binds the title and calls
     * initView, so every view field is set before any network result can reach the handler.
     */
    @Override
    public void setMyContentView() {
        context = this;
        jianceId = getIntent().getStringExtra("jianceId");
        yuanIorO = getIntent().getStringExtra("yuanIorO");
        title = getIntent().getStringExtra("wait");
        setContentView(R.layout.activity_reply_details_new);

        back = (RelativeLayout) findViewById(R.id.rl_back_s);
        back.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title_text);

        // A null or empty "wait" extra falls back to the built-in default title.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("已回复");
        } else {
            tvTitle.setText(title);
        }
        initView();
    }

    private void initView() {

        iv_wo_head_icon = (RoundImageView) findViewById(R.id.iv_wo_head_icon);
        tv_wo_head_name = (TextView) findViewById(R.id.tv_wo_head_name);

        tvAskPurpose = (TextView) findViewById(R.id.tvAskPurpose);
        tvFeeling = (TextView) findViewById(R.id.tvFeeling);
        tvQuestion = (TextView) findViewById(R.id.tvQuestion);
        tvAskTime = (TextView) findViewById(R.id.tvAskTime);

        ivDoctorHeadPic = (RoundImageView) findViewById(R.id.ivDoctorHeadPic);
        tvDoctorName = (TextView) findViewById(R.id.tvDoctorName);
        tvDoctorTitle = (TextView) findViewById(R.id.tvDoctorTitle);
        tvHospitalName = (TextView) findViewById(R.id.tvHospitalName);

        tvReplyContext = (TextView) findViewById(R.id.tvReplyContext);
        tvReplyTime = (TextView) findViewById(R.id.tvReplyTime);


        service_layout = (RelativeLayout) findViewById(R.id.service_layout);
        fl_pay = (RelativeLayout) findViewById(R.id.pay_fl);
        tv_pay_explain = (TextView) findViewById(R.id.tv_pay_explain);
        break_line = findViewById(R.id.break_line_reply);
        tv_service_time = (TextView) findViewById(R.id.ask_doc_time);

        // Only the payment text and the back button get this listener, and onClick acts only on
        // the back button's id.
        tv_pay_explain.setOnClickListener(this);


    }

    /**
     * Dispatches network results by msg.what: 0 is the reply details, 1 is the payment check and 2
     * is the service hours, matching the codes passed to the request calls below.
     */
    @Override
    public void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            // Concatenating with "" turns a null msg.obj into the text "null"
                            // instead of throwing.
                            String result = msg.obj + "";
                            result = ParserNetsData.parser(context, result);
                            if (!TextUtils.isEmpty(result)) {
                                TestModel model = ParserNetsData.fromJson(result,
                                        TestModel.class);
                                // The response is parsed twice: first as a status/message model to
                                // decide success, then as the full response type only when the
                                // status is 1.
                                if (model.getStatus() == 1) {
                                    ReplyDetailsResp resp = ParserNetsData.fromJson(result,
                                            ReplyDetailsResp.class);
                                    setAskData(resp);
                                } else {
                                    ToastUtil.show(context, model.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs after the try/catch, so the loading dialog shown by
                        // getReplyInfo is dismissed even when parsing or setAskData throws.
                        if (CustomProgress.isDialogShow()) {
                            CustomProgress.dismissDia();
                        }
                        break;
                    case 1:
                        try {
                            String result = msg.obj + "";
                            result = ParserNetsData.parser(context, result);
                            if (!TextUtils.isEmpty(result)) {
                                TestModel model = ParserNetsData.fromJson(result,
                                        TestModel.class);
                                if (model.getStatus() == 1) {
                                    resp = ParserNetsData.fromJson(result,
                                            CheckPayResp.class);
                                    // A payStatus of 1 hides the pay panel, and 2 shows it only
                                    // when the "inOnLine" preference is true. Any other value
                                    // leaves its visibility unchanged, yet the description text is
                                    // still set.
                                    if (resp.getStatus() == 1) {
                                        if (resp.getData().getPayStatus() == 1) {
                                            fl_pay.setVisibility(View.GONE);
                                        } else if (resp.getData().getPayStatus() == 2) {
                                            if (SPUtils.getBoolean(context, "inOnLine", false)) {
                                                fl_pay.setVisibility(View.VISIBLE);
                                            } else {
                                                fl_pay.setVisibility(View.GONE);
                                            }

                                        }
                                        tv_pay_explain.setText(resp.getData().getDesc());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The dialog is dismissed before parsing, whatever the outcome.
                    case 2:
                        CustomProgress.dismissDia();
                        try {
                            String result = msg.obj + "";
                            result = ParserNetsData.parser(context, result);
                            if (!TextUtils.isEmpty(result)) {
                                TestModel model = ParserNetsData.fromJson(result, TestModel.class);
                                if (model.getStatus() == 1) {
                                    CloudDetailsResp resp = ParserNetsData.fromJson(result, CloudDetailsResp.class);
                                    // An empty work time makes the block INVISIBLE, not GONE, so
                                    // it still takes up its space in the layout.
                                    if (TextUtils.isEmpty(resp.getData().getWorkTime())) {
                                        service_layout.setVisibility(View.INVISIBLE);
                                    } else {
                                        service_layout.setVisibility(View.VISIBLE);
                                        tv_service_time.setText(resp.getData().getWorkTime() + "");
                                    }
                                } else {
                                    ToastUtil.show(context, model.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    /**
     * Fills the question and reply views from a status-1 response. The user's avatar is always the
     * local default image and the user name comes from the stored user info. Exceptions thrown
     * here are caught by the handler's case 0.
     */
    private void setAskData(ReplyDetailsResp resp) {
        ReplyDetailsResp.DataBean.QuestionInfoBean questionInfo = resp.getData().getQuestionInfo();
        ReplyDetailsResp.DataBean.DoctorInfoBean doctorInfo = resp.getData().getDoctorInfo();
        WtxImageLoader.getInstance().displayImage(context, R.mipmap.home_head_icon, iv_wo_head_icon, R.mipmap.home_head_icon);
        tv_wo_head_name.setText(SPUtil.getCurrentUserInfo(context).getUsername());
        // In the "1" branch, fixed texts replace the question and reply fields, and the pay panel,
        // doctor title and hospital name are hidden, so none of the server's question fields are
        // read there.
        if ("1".equals(yuanIorO)) {
            tvAskPurpose.setText("监护目的：院内监护");
            tvFeeling.setText("监护心情：" + "无");
            tvQuestion.setText("症状描述:" + "院内监护");
            tvReplyContext.setText("您好，您做的是院内监护服务，监护结果请以医生在院内给出的结果为准。");
            fl_pay.setVisibility(View.GONE);
            tvDoctorTitle.setVisibility(View.GONE);
            tvHospitalName.setVisibility(View.GONE);
        } else {
            tvAskPurpose.setText("监护目的：" + TextViewUtils.getValue(questionInfo.getIntentions()));
            tvFeeling.setText("监护心情：" + TextViewUtils.getValue(questionInfo.getMood()));
            tvQuestion.setText("症状描述: " + TextViewUtils.getValue(questionInfo.getQuestion()));

            // A non-empty reply text is what decides between showing the doctor's answer and
            // showing the waiting placeholder.
            if (!TextUtils.isEmpty(doctorInfo.getReply())) {
                if (!TextUtils.isEmpty(doctorInfo.getHeadUrl())) {
                    // The doctor picture is loaded only for a non-empty URL, with a default doctor
                    // image as the placeholder. Otherwise the view keeps whatever the layout set.
                    WtxImageLoader.getInstance().displayImage(ReplyDetailsActivity.this, doctorInfo.getHeadUrl(), ivDoctorHeadPic, R.mipmap.doctor);
                }
                tvDoctorName.setText(doctorInfo.getName());
                if (!TextUtils.isEmpty(doctorInfo.getOffice())) {
                    tvDoctorTitle.setText(doctorInfo.getOffice());
                    tvDoctorTitle.setVisibility(View.VISIBLE);
                } else {
                    tvDoctorTitle.setVisibility(View.GONE);
                }
                tvHospitalName.setText(doctorInfo.getHospitalName());
                tvReplyContext.setText(doctorInfo.getReply());
                tvReplyTime.setText(doctorInfo.getTime());
                tvReplyTime.setVisibility(View.VISIBLE);

                break_line.setVisibility(View.VISIBLE);
                tvHospitalName.setVisibility(View.VISIBLE);
                tvReplyContext.setVisibility(View.VISIBLE);
                // The pay panel appears only when a reply exists and the "inOnLine" preference is
                // true; a later payment-check result can override this.
                if (SPUtils.getBoolean(context, "inOnLine", false)) {
                    fl_pay.setVisibility(View.VISIBLE);
                } else {
                    fl_pay.setVisibility(View.GONE);
                }

            } else {
                // The waiting state reuses the doctor name, title and hospital views for fixed
                // messages and hides the reply text, the reply time and the pay panel.
                tvDoctorName.setText("胎监室");
                tvDoctorTitle.setText("医生没有任何回复，请等待......");
                tvHospitalName.setText("医生回复以后会有通知.");
                tvReplyContext.setText(doctorInfo.getReply());
                tvReplyContext.setVisibility(View.GONE);
                tvReplyTime.setVisibility(View.GONE);
                fl_pay.setVisibility(View.GONE);

            }
        }
        // The question time is set after both branches, so it is read from the question info even
        // on the "1" branch.
        tvAskTime.setText(questionInfo.getTime());
    }

    /**
     * Starts both requests back to back without waiting, so the results for codes 2 and 0 can
     * reach the handler in either order.
     */
    @Override
    public void initData() {
        getWorkTime();
        getReplyInfo();
    }

    /**
     * Fetches the service hours for the stored user id and posts the result as message code 2.
     * Without a connection it only shows a toast and leaves the hours block as the layout defines
     * it.
     */
    private void getWorkTime() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("userId", SPUtil.getUserId(this));
            NetsUtils.requestGet(context, map, Urls.ASK_DOC_LOAD_INFO, handler, 2);
        } else {
            ToastUtil.show(ReplyDetailsActivity.this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Shows a non-cancelable loading dialog and requests the doctor's reply for this record,
     * posting the result as code 0. Without a connection no dialog is shown, so nothing is left to
     * dismiss.
     */
    private void getReplyInfo() {
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("jianceId", jianceId);
            NetsUtils.requestGet(context, map, Urls.GET_DOCTORREPLY, handler, 0);
        } else {
            ToastUtil.show(ReplyDetailsActivity.this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Requests the payment status through the AES variant of the GET helper and posts the result
     * as code 1, which is the only source of the resp field.
     */
    private void checkPay() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("adviceId", jianceId);
            NetsUtils.requestGetAES(context, map, Urls.NEW_GET_ADVICECOST, handler, 1);
        } else {
            ToastUtil.show(context, "网络异常");
        }
    }


    /**
     * Closes the screen for the back button; a click on the payment text reaches here but matches
     * no branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back_s) {
            finish();
        }
    }
}
