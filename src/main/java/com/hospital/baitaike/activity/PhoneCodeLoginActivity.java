/*
 * Logs a user in with a phone number and an SMS code. Tapping the code button sends
 * MESSAGEPLATFORM2_REGIST, and an accepted reply starts a 60-second countdown that blocks resends
 * through isSend. Tapping login, allowed only while the agreement row is selected, sends
 * PHONE_LOGIN. All replies return on mHandler keyed by what. A successful login stores the user id
 * and requests GET_USERINFO, and that reply saves the profile, login flag and phone number,
 * finishes the activities held by AppManager and opens MainActivity. cancel() resets the code
 * button and stops the countdown; it runs when the timer ends, after every login reply, and when
 * starting the timer fails.
 */
package com.hospital.baitaike.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.MainActivity;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.BAWXLoginBean;
import com.hospital.baitaike.bean.RegistCodeBean;
import com.hospital.baitaike.utils.TextUtil;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.model.UserInfoBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.AppManager;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;

import java.util.LinkedHashMap;

public class PhoneCodeLoginActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout back;
    private EditText etPhoneNumberLogin;
    private EditText etSmsCode;
    private TextView tvSmsCode;
    private TextView tvLogin;
    private RelativeLayout rvAgreeRegister;
    private TextView tvXy;
    /**
     * True while the agreement row is unselected. Each tap on rv_agree_register flips it together
     * with the row's selected state.
     */
    private boolean mUnchecked=true;
    /**
     * Message codes given to NetsUtils and matched in mHandler. Each request kind has its own
     * code, so the handler knows which parser to run.
     */
    private static final int PHONE_LOGIN=2;
    private static final int  MESSAGEPLATFORM2_REGIST = 5;
    /**
     * Gate for the code button: each countdown tick sets it false, and cancel() or a rejected code
     * request sets it back to true.
     */
    public boolean isSend=true;
    /**
     * Holds the timer started by the last accepted code request, so cancel() and onDestroy can
     * stop it.
     */
    public CountDownTimer countDownTimer;
    private static final int GET_USERINFO = 4;
    private BindMobileBean.UserModelBean userInfo;
    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_phone_code);
        initView();
    }

    /**
     * Builds "我已阅读并同意《用户注册协议》《隐私政策》". Each bracketed title is a link that opens ProtocolActivity,
     * with Protocol_type "111" for the first and "222" for the second.
     */
    private void initXy() {
        SpannableStringBuilder style = new SpannableStringBuilder();
        //设置文字
        style.append("我已阅读并同意");
        //设置部分文字点击事件
        SpannableString agreementString = new SpannableString("《用户注册协议》");
        agreementString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // #00000000 has zero alpha. A separate ForegroundColorSpan with #9B9B9B is set
                // over the same range below, and the underline is switched off.
                ds.setColor(Color.parseColor("#00000000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(context, ProtocolActivity.class);
                intent.putExtra("Protocol_type", "111");
                startActivity(intent);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementString.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, agreementString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.append(agreementString);
        //设置部分文字点击事件
        SpannableString privacyString = new SpannableString("《隐私政策》");
        privacyString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#00000000"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent=new Intent(context, ProtocolActivity.class);
                intent.putExtra("Protocol_type", "222");
                startActivity(intent);
            }
        }, 0, privacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyString.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, privacyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.append(privacyString);
        tvXy.setText(style);

        //配置给TextView
        tvXy.setHighlightColor(Color.parseColor("#00ffffff"));
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        tvXy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        etPhoneNumberLogin = (EditText) findViewById(R.id.et_phone_number_login);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        tvSmsCode = (TextView) findViewById(R.id.tv_sms_code);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        rvAgreeRegister = (RelativeLayout) findViewById(R.id.rv_agree_register);

        back.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        rvAgreeRegister.setOnClickListener(this);

        // tvXy has to be looked up before initXy runs, because initXy writes the agreement text into
        // it.
        tvXy = (TextView) findViewById(R.id.tv_xy);

        initXy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_sms_code:
                // While a countdown runs, isSend is false and a new request is refused before any
                // input checks.
                if(!isSend){
                    toast("验证码已发送请稍后再试");
                    return;
                }
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号"))
                    return;
                if(!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())){
                    toast("请输入正确的手机号");
                    return;
                }
                // Only the request is sent here. The countdown starts later, in
                // parseJsonForRegistCode, once the server accepts.
                getAuthCode(etPhoneNumberLogin.getText().toString());
                break;
            case R.id.rv_agree_register:
                if (mUnchecked) {
                    rvAgreeRegister.setSelected(true);
                    mUnchecked = false;
                } else {
                    rvAgreeRegister.setSelected(false);
                    mUnchecked = true;
                }
                break;
            case R.id.tv_login:
                // Login stays blocked until the agreement row has been tapped an odd number of
                // times, which leaves mUnchecked false.
                if(mUnchecked){
                    ToastUtil.show(this, "请先勾选协议呀，否则不能登录哦");
                    return;
                }
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号"))
                    return;
                if(!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())){
                    toast("请输入正确的手机号");
                    return;
                }
                if (TextUtil.isEmpty(this, etSmsCode, "请输入验证码"))
                    return;
                if (NetsUtils.isNetWorkConnected(this)) {
                    CustomProgress.show(this, "登录中...", false, null);
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("tel",etPhoneNumberLogin.getText().toString() );
                    // Spaces are stripped from the code, so "12 34" is sent as "1234", while the
                    // phone number is sent as typed.
                    params.put("code", etSmsCode.getText().toString().replace(" ",""));
                    NetsUtils.requestGet(this,params, Urls.PHONE_LOGIN, mHandler, PHONE_LOGIN);
                } else {
                    ToastUtil.show(this, getString(R.string.net_excep_txt));
                }
                break;
        }
    }

    public void getAuthCode(String phone) {
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "正在获取验证...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("tel", phone);
            params.put("smsType", "5");
            params.put("sendType", "1");
            NetsUtils.requestGet(context, params, Urls.MESSAGEPLATFORM2_REGIST, mHandler, MESSAGEPLATFORM2_REGIST);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // A null message is ignored.
            if(message != null){
                switch (message.what) {
                    case PHONE_LOGIN:
                        // The "" prefix turns a null obj into the string "null" instead of a
                        // NullPointerException.
                        String loginResult = "" + message.obj;
                        log("--------PHONE_LOGIN"+loginResult);
                        if (ParserNetsData.checkoutData(
                                context, loginResult)) {
                            // A parse failure is printed and swallowed, and the progress dialog is
                            // still dismissed below.
                            try {
                                String jsonResult = ParserNetsData.parser(
                                        context, loginResult);
                                if (!TextUtils.isEmpty(jsonResult)) {
                                    parseJsonForLogin(jsonResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        CustomProgress.dismissDia();
                        break;
                    case GET_USERINFO:
                        String userInfoResult = "" + message.obj;
                        if (ParserNetsData.checkoutData(
                                context, userInfoResult))
                        {
                            try {
                                String jsonResult = ParserNetsData.parser(
                                        context, userInfoResult);
                                if (!TextUtils.isEmpty(jsonResult)) {
                                    parseJsonForUserInfo(jsonResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomProgress.dismissDia();
                        break;
                    case MESSAGEPLATFORM2_REGIST:
                        String codeResult = "" + message.obj;
                        if (ParserNetsData.checkoutData(
                                context, codeResult)) {
                            try {
                                String jsonResult = ParserNetsData.parser(
                                        context, codeResult);
                                if (!TextUtils.isEmpty(jsonResult)) {
                                    parseJsonForRegistCode(jsonResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomProgress.dismissDia();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private void parseJsonForRegistCode(String result) {
        RegistCodeBean info = ParserNetsData.fromJson(
                result, RegistCodeBean.class);
        if(info.getStatus() == 1){
            try {
                // Runs 60000 ms in 1000 ms steps. onTick receives the milliseconds left, so with
                // 45300 ms left the button shows "45s" because integer division drops the rest.
                countDownTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (tvSmsCode != null) {

                            tvSmsCode.setText(millisUntilFinished / 1000 + "s");

                            // isSend is set on each tick, not when the request is sent, so it
                            // turns false only once the countdown is running.
                            isSend=false;

                        }

                    }

                    @Override
                    public void onFinish() {

                        // PhoneCodeLoginActivity.this is needed here because the timer has its own
                        // cancel(), which would otherwise be called. The outer one restores the
                        // button text and isSend.
                        PhoneCodeLoginActivity.this.cancel();
                    }
                }.start();

            }catch (Exception e){
                e.printStackTrace();
                // If starting the timer fails, the button is reset so another code can be
                // requested.
                cancel();
            }
        }else {
            // A rejected request leaves no timer running and shows the server's msg.
            tvSmsCode.setText("获取验证码");
            isSend=true;
            ToastUtil.show(getApplicationContext(), info
                    .getMsg());
        }



    }

    private void parseJsonForLogin(String result) {
        BAWXLoginBean info = ParserNetsData.fromJson(
                result, BAWXLoginBean.class);
        // Status 1 with a positive userId saves the id and goes on to fetch the profile. Status 1
        // without one shows only the toast, -1 shows the server's msg, and any other status does
        // nothing besides the reset below.
        switch (info.getStatus()) {
            case 1:
                ToastUtil.show(getApplicationContext(), "登录成功");
                if(info.getData()!=null&&info.getData().getUserId()>0){
                    String userId=info.getData().getUserId()+"";
                    SPUtil.saveUserId(getApplicationContext(), userId);
                    pullUserInfo();
                }

                break;
            case -1:
                ToastUtil.show(getApplicationContext(), info
                        .getMsg());
                break;
        }
        // Runs for every status, so a login reply stops any running countdown and re-enables the
        // code button.
        cancel();
    }


    /**
     * The null checks let this run before any view lookup or any timer exists, for example from a
     * login reply when no code was ever requested.
     */
    public void cancel(){
        if(tvSmsCode!=null){
            tvSmsCode.setText("发送验证码");
        }
        isSend = true;
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
    private void pullUserInfo() {
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Sends the id taken from SPUtil, which parseJsonForLogin has just written.
            params.put("userId", SPUtil.getUserId(context));
            NetsUtils.requestGet(context, params, Urls.USER_INFO, mHandler, GET_USERINFO);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    private void parseJsonForUserInfo(String state) {
        UserInfoBean bean = ParserNetsData.fromJson(state,
                UserInfoBean.class);
        // Only status 1 marks the session as logged in. The phone number saved is whatever the
        // field holds at this moment.
        if (bean.status == 1) {
            // A null data throws here inside the handler's try block, which prints it and still
            // dismisses the dialog.
            userInfo = bean.data.userInfo;
            SPUtil.setCurrentUserInfo(getApplicationContext(), userInfo);
            SPUtil.setLogin(getApplicationContext(), true);
            SPUtil.saveRememberNumber(getApplicationContext(), etPhoneNumberLogin.getText().toString());
            AppManager.getAppManager().finishAllActivity();
            intent(MainActivity.class);
        } else {
            ToastUtil.show(context, "请求失败...");
        }
    }
    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running when the screen goes would tick on and hold it until its end.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
