/*
 * Shows a user's monitoring records under two tabs, local and cloud, above a header with the name,
 * gestational week and hospital read from SPUtil. The static startActivity passes a phone number
 * and an isOut flag. When isOut is true, initData first posts a bind request. The reply, matched
 * by BIND_MOBILE in the handler, saves the returned user fields to SPUtil before initView runs.
 * Otherwise initView runs at once. initView and the tab clicks both go through select, which swaps
 * the fragment in the container and gives the new fragment the user id stored in SPUtil.
 */
package com.obnovio.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.ui.fragment.CloudFragment;
import com.obnovio.sdk.ui.fragment.LocationFragment;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WtxImageLoader;

import java.util.LinkedHashMap;

public class MonitorRecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_header;
    private TextView tv_name;
    private TextView tv_yunzhou;
    private TextView tv_hospital;
    private LinearLayout ll_location;
    private ImageView iv_location;
    private TextView tv_location;
    private LinearLayout ll_cloud;
    private ImageView iv_cloud;
    private TextView tv_cloud;
    private View leftLine;
    private View rightLine;
    /**
     * True only when the launching intent carries monitor_warning equal to 1; initView then opens
     * the cloud tab first instead of the local one.
     */
    private boolean isPush = false;
    private RelativeLayout back;
    private ImageView docWordDetail;
    /**
     * Taken from the isOut extra; when true the view is built only after a successful bind reply.
     */
    private boolean isOut = false;
    /**
     * The handler compares msg.what against this value, and initData passes it to bindMobile as
     * the request code.
     */
    private static final int BIND_MOBILE = 1002;

    @Override
    public void setMyContentView() {
        // The handler, initView and onClick all pass context to SPUtil, so it is set before
        // anything else here.
        context = this;
        setContentView(R.layout.activity_monitor_record);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_yunzhou = (TextView) findViewById(R.id.tv_yunzhou);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        back = findViewById(R.id.backs);
        ll_location = (LinearLayout) findViewById(R.id.ll_location);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        ll_cloud = (LinearLayout) findViewById(R.id.ll_cloud);
        iv_cloud = (ImageView) findViewById(R.id.iv_cloud);
        tv_cloud = (TextView) findViewById(R.id.tv_cloud);
        docWordDetail = findViewById(R.id.detail_doc_word_pic);

        ll_location.setOnClickListener(this);
        ll_cloud.setOnClickListener(this);
        docWordDetail.setOnClickListener(this);
        back.setOnClickListener(this);

        //底部线
        leftLine = findViewById(R.id.leftLine);
        rightLine = findViewById(R.id.rightLine);

    }

    @Override
    public void initHandler() {
        // Only BIND_MOBILE replies are handled; any other message code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BIND_MOBILE) {
                    // Concatenating with an empty string turns a null obj into the text "null", so
                    // the parser is never handed a null reference.
                    String netString = "" + msg.obj;
                    netString = ParserNetsData.parser(
                            MonitorRecordActivity.this, netString);

                    // An empty parser result skips all handling, so on the isOut path no fragment
                    // or header is shown.
                    if (!TextUtils.isEmpty(netString)) {
                        BindMobileBean bindMobileBean = ParserNetsData.fromJson(
                                netString, BindMobileBean.class);


                        // A code of 0 is the only success path. Any other code clears the saved
                        // user id and shows the server message, so later tab clicks show the
                        // missing-user toast.
                        if (bindMobileBean.getCode() == 0) {
                            // These fields are saved before initView because it reads the name,
                            // due date, user id and user info back from SPUtil, not from this
                            // response.
                            if (bindMobileBean.getUserModel() != null) {

                                SPUtil.saveUserId(getApplicationContext(),
                                        bindMobileBean.getUserModel().getId() + "");
                                SPUtil.saveRememberNumber(
                                        getApplicationContext(),
                                        bindMobileBean.getUserModel().getTel());
                                SPUtil.saveYuChanQi(
                                        getApplicationContext(),
                                        bindMobileBean.getUserModel().getYuchanqi());
                                SPUtil.saveUserImg(getApplicationContext(),
                                        bindMobileBean.getUserModel().getHeadpic());
                                SPUtil.saveUserName(getApplicationContext(),
                                        bindMobileBean.getUserModel().getUsername());
                                SPUtil.setCurrentUserInfo(context, bindMobileBean.getUserModel());
                                // initView is reached only when the reply carries a user model; a
                                // code of 0 without one saves nothing and builds no view.
                                initView();
                            }
                        } else {
                            SPUtil.saveUserId(getApplicationContext(), "");
                            ToastUtil.show(MonitorRecordActivity.this, bindMobileBean.getMsg());
                        }
                    }

                }
            }
        };
    }

    /**
     * Picks the starting tab from isPush and sets the icons, label selection and underline the
     * same way onClick does. It then fills the header from SPUtil.
     */
    private void initView() {
        if (isPush) {
            select(new CloudFragment(SPUtil.getUserId(context)));
            iv_cloud.setImageResource(R.mipmap.cloud_record_selected);
            iv_location.setImageResource(R.mipmap.local_record_normal);
            tv_cloud.setSelected(true);
            tv_location.setSelected(false);
            rightLine.setVisibility(View.VISIBLE);
            leftLine.setVisibility(View.INVISIBLE);
        } else {
            select(new LocationFragment(SPUtil.getUserId(context)));
            iv_location.setImageResource(R.mipmap.local_record_selected);
            iv_cloud.setImageResource(R.mipmap.cloud_record_normal);
            tv_location.setSelected(true);
            tv_cloud.setSelected(false);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.INVISIBLE);
        }
        // The header always shows the bundled default icon, which is passed as both the image and
        // the fallback.
        WtxImageLoader.getInstance().displayImage(context,
                R.mipmap.home_head_icon, iv_header, R.mipmap.home_head_icon);
        tv_name.setText(SPUtil
                .getUserName(context));
        // The saved due date is parsed with the yyyy年MM月dd日 pattern before being turned into week
        // text; an empty value leaves tv_yunzhou unchanged.
        String yuChanQi = SPUtil.getYuChanQi(context);
        if (!TextUtils.isEmpty(yuChanQi)) {
            String yunzhou = DateTimeTool.getGestationalWeekText(DateTimeTool
                    .str2Date(yuChanQi, "yyyy年MM月dd日"));
            tv_yunzhou.setText(yunzhou);
        }
        // The hospital line is filled only when user info has been stored, for example by a
        // successful bind reply.
        if (SPUtil.getCurrentUserInfo(context) != null) {
            tv_hospital.setText("建档：" + SPUtil.getCurrentUserInfo(context).getHospitalName());
        }
    }

    //    绑定手机号
    private void bindMobile(String mobile, int reqCode) {
        // With no network only a toast is shown, so on the isOut path initView is never reached.
        if (NetsUtils.isNetWorkConnected(this)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("appCode", "YOUR_APP_CODE");
            // The number from the launching intent goes out under the jiuzhenNum key, next to a
            // fixed appCode.
            params.put("jiuzhenNum", mobile);
            NetsUtils.requestPost(this, params, Urls.BIND_MOBILE, handler, reqCode);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    @Override
    public void initData() {
        // A missing extra reads as 0, so any value other than 1 opens the local tab first.
        isPush = getIntent().getIntExtra("monitor_warning", 0) == 1;
        isOut = getIntent().getBooleanExtra("isOut", false);
        // When isOut is false no request is made, and initView uses whatever user data SPUtil
        // already holds.
        if (isOut) {
            // Uses the BIND_MOBILE request code so that the handler picks up the reply.
            bindMobile(getIntent().getStringExtra("phoneNum"), BIND_MOBILE);
        } else {
            initView();
        }

    }


    /**
     * Each id is checked in its own if. Both tab branches refuse to switch while SPUtil has no
     * user id; otherwise they update the icons, labels and underline, then replace the fragment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backs) {
            finish();
        }

        if (v.getId() == R.id.ll_location) {
            if (!TextUtils.isEmpty(SPUtil.getUserId(context))) {
                iv_location.setImageResource(R.mipmap.local_record_selected);
                iv_cloud.setImageResource(R.mipmap.cloud_record_normal);
                tv_location.setSelected(true);
                tv_cloud.setSelected(false);
                leftLine.setVisibility(View.VISIBLE);
                rightLine.setVisibility(View.INVISIBLE);

                // A new fragment is created on every click, even when its tab is already the
                // selected one.
                select(new LocationFragment(SPUtil.getUserId(context)));
            } else {
                ToastUtil.show(context, "用户信息不存在");
            }
        }

        if (v.getId() == R.id.ll_cloud) {
            if (!TextUtils.isEmpty(SPUtil.getUserId(context))) {
                iv_location.setImageResource(R.mipmap.local_record_normal);
                iv_cloud.setImageResource(R.mipmap.cloud_record_selected);
                tv_location.setSelected(false);
                tv_cloud.setSelected(true);
                leftLine.setVisibility(View.INVISIBLE);
                rightLine.setVisibility(View.VISIBLE);
                select(new CloudFragment(SPUtil.getUserId(context)));
            } else {
                ToastUtil.show(context, "用户信息不存在");
            }
        }

        // Opens ADActivity on a fixed web page with the share and collect flags both set to 0.
        if (v.getId() == R.id.detail_doc_word_pic) {
            Intent intent = new Intent();
            intent.setClass(context, ADActivity.class);
            intent.putExtra("web_view_url", "https://static.example/upload/staticPage/2019/10/21/3387.html?biaoti=医生回复中的专业术语解答");
            intent.putExtra("web_show_share", 0);
            intent.putExtra("web_show_collect", 0);
            startActivity(intent);
        }
    }


    /**
     * replace removes whatever fragment is in R.id.container and adds this one with an empty tag.
     * commit schedules the transaction rather than running it immediately.
     */
    private void select(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "").commit();
    }

    /**
     * An empty or null phone number only shows a toast. This entry point never sets
     * monitor_warning, so screens started from here open on the local tab.
     */
    public static void startActivity(Context context, String phoneNum, boolean isOut) {
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.show(context, "请输入正确手机号");
            return;
        }

        Intent intent = new Intent(context, MonitorRecordActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("isOut", isOut);
        context.startActivity(intent);
    }
}
