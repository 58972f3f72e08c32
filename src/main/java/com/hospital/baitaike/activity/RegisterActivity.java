/*
 * Registers a new account from a phone number, an SMS code and a password. It then logs in with
 * the same credentials and loads the user profile before opening the main screen. Each network
 * request posts its reply to mHandler under its own what-code, and each handler branch calls the
 * next step, so a successful registration chains into login, then user info. The tap handler, the
 * countdown and timeFinish share isSend, countDownTimer and the SMS button text to block repeat
 * code requests for 60 seconds. mUnchecked blocks registration until the agreement row is ticked.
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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.MainActivity;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.LoginResult;
import com.hospital.baitaike.bean.MessageResult;
import com.hospital.baitaike.bean.RegistCodeBean;
import com.hospital.baitaike.utils.TextUtil;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.model.UserInfoBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.AESUtils;
import com.obnovio.sdk.utils.AppManager;
import com.obnovio.sdk.utils.SHA1;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private EditText etPhoneNumberLogin;
    private EditText etSmsCode;
    private TextView tvSmsCode;
    private EditText etPasswordLogin;
    private CheckBox ivShowPassword;
    private TextView tvLogin;
    private RelativeLayout rvAgreeRegister;
    private TextView tvXy;
    /** 是否可以发送验证码 */
    public boolean isSend = true;
    /**
     * What-codes that route each network reply to its branch in mHandler; each request passes the
     * matching one.
     */
    private final static int GET_AUTHCODE = 1;
    private final static int POST_REGISTER = 2;
    private final static int POST_LOGIN = 3;
    private final static int GET_USERINFO = 4;

    @Override
    public void initData() {

    }

    /**
     * Inflates the layout before initView, since findViewById returns null until the content view
     * is set.
     */
    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_register);
        initView();

    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        etPhoneNumberLogin = (EditText) findViewById(R.id.et_phone_number_login);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        tvSmsCode = (TextView) findViewById(R.id.tv_sms_code);
        etPasswordLogin = (EditText) findViewById(R.id.et_password_login);
        ivShowPassword = (CheckBox) findViewById(R.id.ivShowPassword);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        rvAgreeRegister = (RelativeLayout) findViewById(R.id.rv_agree_register);
        back.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        rvAgreeRegister.setOnClickListener(this);
        tvXy = findViewById(R.id.tv_xy);
        // Tag "0" means the password is masked and "1" means it is shown. The field starts masked,
        // and onClick flips the tag together with the transformation.
        ivShowPassword.setTag("0");
        initXy();
    }

    /**
     * Builds the consent line from a plain prefix and two clickable titles. Each title opens
     * ProtocolActivity with its own code: 111 for the registration agreement, 222 for the privacy
     * policy.
     */
    private void initXy() {

        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(
                "我已阅读并同意");

        SpannableString agreementString = new SpannableString(
                "《用户注册协议》");
        agreementString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) { // 改变选中文字的颜色
                ds.setColor(Color.parseColor("#00000000"));
                ds.setUnderlineText(false);
            }


            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("Protocol_type", "111");
                startActivity(intent);
            }
        }, 0, agreementString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Both this span and the clickable one cover 0 to length, so every character of the title
        // is both clickable and grey.
        agreementString.setSpan(new ForegroundColorSpan(Color
                .parseColor("#9B9B9B")), 0, agreementString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps the spans, so the clickable range moves with the title into the combined
        // text.
        mSpannableStringBuilder.append(agreementString);


        SpannableString privacyString = new SpannableString(
                "《隐私政策》");
        privacyString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) { // 改变选中文字的颜色
                ds.setColor(Color.parseColor("#00000000"));// 改变选中文字的颜色
                ds.setUnderlineText(false);
            }


            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("Protocol_type", "222");
                startActivity(intent);
            }
        }, 0, privacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyString.setSpan(new ForegroundColorSpan(Color
                .parseColor("#9B9B9B")), 0, privacyString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannableStringBuilder.append(privacyString);


        tvXy.setText(mSpannableStringBuilder);
        // Zero-alpha highlight, so tapping a title shows no selection colour.
        tvXy.setHighlightColor(Color.parseColor("#00ffffff"));
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, and neither
        // document would open.
        tvXy.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ivShowPassword:
                // The tag holds the String set earlier, so String.equals matches it directly.
                if ("0".equals(ivShowPassword.getTag())) {
                    //显示密码
                    etPasswordLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPassword.setTag("1");
                } else {
                    //隐藏密码
                    etPasswordLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPassword.setTag("0");
                }
                break;
            case R.id.rv_agree_register:
                // mUnchecked starts true, so the first tap selects the row and clears the flag.
                // The row's selected state and the flag always stay opposite.
                if (mUnchecked) {
                    rvAgreeRegister.setSelected(true);
                    mUnchecked = false;
                } else {
                    rvAgreeRegister.setSelected(false);
                    mUnchecked = true;
                }
                break;
            case R.id.tv_login:

                // Checks run in this order and stop at the first failure: agreement ticked, phone
                // present and valid, SMS code present, password present, password length.
                if (mUnchecked) {
                    ToastUtil.show(this, "请先勾选协议呀，否则不能登录哦");
                    return;
                }


                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号")) {
                    return;
                } else if (!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())) {
                    toast("请输入正确的手机号");
                    return;
                }

                if (TextUtil.isEmpty(this, etSmsCode, "请输入验证码")) {
                    return;
                }
                if (TextUtil.isEmpty(this, etPasswordLogin, "请输入密码")) {
                    return;
                }
                // Only the length is checked here: 5 characters are rejected, 6 through 20 pass,
                // and 21 are rejected.
                if ((etPasswordLogin.getText().toString().length() < 6) || (etPasswordLogin.getText().toString().length() > 20)) {
                    ToastUtil.show(this.getApplicationContext(), "密码必须是6~20位的数字和字母");
                    return;
                }
                if (NetsUtils.isNetWorkConnected(this)) {
                    CustomProgress.show(this, "登录中...", false, null);
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("tel", etPhoneNumberLogin.getText().toString());
                    params.put("password", etPasswordLogin.getText().toString());
                    params.put("authCode", etSmsCode.getText().toString());
                    // The typed values are sent as entered, and the reply comes back to mHandler
                    // as POST_REGISTER. Success there starts the login chain.
                    NetsUtils.requestPostAESWithoutDecrypt(this, params, Urls.REGISTER, mHandler, POST_REGISTER);
                } else {
                    ToastUtil.show(this, getString(R.string.net_excep_txt));
                }
                break;
            case R.id.tv_sms_code:
                // isSend is false from the first countdown tick until timeFinish, so a tap during
                // the 60 seconds only shows a toast.
                if (!isSend) {
                    toast("验证码已发送请稍后再试");
                    return;
                }
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号")) {
                    return;
                } else if (!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())) {
                    toast("请输入正确的手机号");
                    return;
                }
                getAuthCode(etPhoneNumberLogin.getText().toString());
                break;
            default:
                break;
        }

    }

    /**
     * Created on the UI thread with the no-argument constructor, so it uses the main looper and
     * its branches may update views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {

                switch (msg.what) {
                    case GET_AUTHCODE: {
                        // Concatenating with an empty string turns a null obj into the text "null"
                        // instead of passing null to checkoutData.
                        String json = msg.obj + "";
                        if (ParserNetsData.checkoutData(context, json)) {
                            try {
                                String data = ParserNetsData.parser(context, json);
                                if (!TextUtils.isEmpty(data)) {
                                    parseJsonForAuthcode(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Dismissed after every reply in this branch, whether or not it parsed.
                        CustomProgress.dismissDia();
                        break;
                    }
                    case POST_REGISTER: {
                        String json = "" + msg.obj;
                        log("--------POST_REGISTER" + json);
                        if (ParserNetsData.checkoutData(context, json)) {
                            try {
                                String data = ParserNetsData.parser(context, json);
                                if (!TextUtils.isEmpty(data)) {
                                    // A null bean makes getStatus throw inside parseJsonForRegist.
                                    // That exception, like any parse error, lands in the catch
                                    // below, which shows the retry toast.
                                    parseJsonForRegist(data);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(context, "注册失败，请重试");
                            }
                        }
                        CustomProgress.dismissDia();
                        break;
                    }
                    case POST_LOGIN: {
                        String data = msg.obj + "";
                        if (ParserNetsData.checkoutData(context, data)) {
                            try {
                                String result = ParserNetsData.parser(context, data);
                                if (!TextUtils.isEmpty(result)) {
                                    parseJsonForLoginInfo(result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomProgress.dismissDia();
                        Log.e("login", data);
                        break;
                    }
                    case GET_USERINFO: {
                        String json = msg.obj + "";
                        if (ParserNetsData.checkoutData(context, json)) {
                            try {
                                String data = ParserNetsData.parser(context, json);
                                if (!TextUtils.isEmpty(data)) {
                                    parseJsonForUserInfo(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomProgress.dismissDia();
                        break;
                    }
                }
            }
        }
    };
    /**
     * True until the agreement row is tapped. The register button reads it, and the row toggles
     * it.
     */
    private boolean mUnchecked = true;

    /**
     * 获取验证码
     */
    public void getAuthCode(String tel) {
        // smsType and sendType are both "1" for this request, and the reply arrives as
        // GET_AUTHCODE. The countdown starts only when that reply reports status 1, not when the
        // request is sent.
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "正在获取验证...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("tel", tel);
            params.put("smsType", "1");
            params.put("sendType", "1");
            NetsUtils.requestGet(context, params, Urls.MESSAGEPLATFORM2_REGIST, mHandler, GET_AUTHCODE);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Status -1 shows the server's message, 1 shows success and moves on to login, and 2 reports
     * an existing account. Any other value shows nothing. timeFinish runs in every case, resetting
     * the SMS button and cancelling any countdown.
     */
    private void parseJsonForRegist(String json) {

        MessageResult registerBean = ParserNetsData.fromJson(json, MessageResult.class);

        switch (registerBean.getStatus()) {
            case -1:
                ToastUtil.show(this, registerBean.getMsg());

                break;
            case 1:
                ToastUtil.show(this, "注册成功");
                loginActionOfReg();
                break;
            case 2:
                ToastUtil.show(this, "该用户已经注册");

                break;
        }
        timeFinish();
    }


    /**
     * 登录
     */
    public void loginActionOfReg() {
        // Derives a per-request key by encrypting the current timestamp with a fixed key and IV
        // and keeping the first 16 characters. Phone and password are then encrypted with that key
        // and the same IV. The timestamp itself is sent in plain text with them.
        long currentTime = System.currentTimeMillis();
        String timestamp = currentTime + "";// 时间戳
        // substring(0, 16) needs the encrypted text to be at least 16 characters long, or it
        // throws.
        String key = AESUtils.encrypt(timestamp, "YOUR_AES_KEY_16B", "1234567812345678").substring(0, 16);
        String loginName = AESUtils.encrypt(etPhoneNumberLogin.getText().toString(), key, "1234567812345678");
        String password = AESUtils.encrypt(etPasswordLogin.getText().toString(), key, "1234567812345678");

        // The sign is the SHA-1 of the phone ciphertext followed by the password ciphertext, in
        // that order.
        String signText = loginName + password;
        SHA1 sha1 = new SHA1();
        String sign = "";
        try {
            sign = sha1.getDigestOfString(signText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (NetsUtils.isNetWorkConnected(this)) {
            CustomProgress.show(this, "登录中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("tel", loginName);
            params.put("pass", password);
            params.put("sign", sign);
            params.put("timestamp", timestamp);
            // Unlike registration this uses requestPost, and the reply is handled as POST_LOGIN.
            NetsUtils.requestPost(this, params, Urls.LOGIN, mHandler, POST_LOGIN);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }
    private void parseJsonForLoginInfo(String json) {
        LoginResult result = ParserNetsData.fromJson(json, LoginResult.class);
        // On state 1 the message field carries the user id. It is saved before pullUserInfo
        // because that method reads the id back from SPUtil.
        if (result != null && result.getState() == 1) {
            String data = result.getMessage();
            // 保存用户id
            SPUtil.saveUserId(getApplicationContext(), data);
            // 获取用户信息
            pullUserInfo();

        } else {
            // A null result gives the generic failure toast; otherwise the server's message is
            // shown.
            ToastUtil.show(this.getApplicationContext(), result == null ? "登录失败，请重试" : "" + result.getMessage());
        }
    }
    /**
     * 拉取用户信息
     */
    private void pullUserInfo() {
        // Sends the stored user id, so it depends on parseJsonForLoginInfo having saved it first;
        // the reply is handled as GET_USERINFO.
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", SPUtil.getUserId(context));
            NetsUtils.requestGet(context, params, Urls.USER_INFO, mHandler, GET_USERINFO);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }
    private void parseJsonForAuthcode(String json) {
        RegistCodeBean authBean = ParserNetsData.fromJson(json, RegistCodeBean.class);
        if (authBean != null && authBean.getStatus() == 1) {
            try {
                // 60 000 ms in total, with a tick every 1 000 ms. For example, with 42 300 ms left
                // the button reads "42s", because integer division drops the fraction.
                countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (tvSmsCode != null) {
                            tvSmsCode.setText((millisUntilFinished / 1000) + "s");
                            // isSend is cleared on ticks, not when the timer starts, so it stays
                            // true until the first tick arrives.
                            isSend = false;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Restores the button text and isSend once the full minute has run out.
                        timeFinish();
                    }
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
                timeFinish();
            }
        } else {
            // On failure the button is enabled again and isSend restored, so the user can request
            // a new code at once.
            tvSmsCode.setText("获取验证码");
            tvSmsCode.setEnabled(true);
            isSend = true;
            ToastUtil.show(this.getApplicationContext(), authBean == null ? "请求失败..." : "" + authBean.getMsg());
        }
    }


    public CountDownTimer countDownTimer;

    private void parseJsonForUserInfo(String data) {
        UserInfoBean userInfo = ParserNetsData.fromJson(data, UserInfoBean.class);
        // On status 1 the profile, the typed phone number and the logged-in flag are stored before
        // the activity stack is cleared and MainActivity opens. An exception here is caught by the
        // GET_USERINFO branch of mHandler, which shows no toast.
        if (userInfo != null && userInfo.status == 1) {
            BindMobileBean.UserModelBean result = userInfo.data.userInfo;
            // 保存用户信息
            SPUtil.setCurrentUserInfo(this.getApplicationContext(), result);
            SPUtil.saveRememberNumber(getApplicationContext(), etPhoneNumberLogin.getText().toString());
            SPUtil.setLogin(this.getApplicationContext(), true);
            // All open activities are finished before MainActivity is started, so the new screen
            // is the only one left afterwards.
            AppManager.getAppManager().finishAllActivity();
            intent(MainActivity.class);
        } else {
            ToastUtil.show(context, "请求失败...");
        }
    }

    @Override
    public void initHandler() {

    }

    /**
     * Shared reset for the SMS button, called when the countdown ends and after every registration
     * reply. It also cancels the timer, so ticks stop updating the text.
     */
    public void timeFinish() {
        if (tvSmsCode != null) {
            tvSmsCode.setText("发送验证码");
        }
        isSend = true;
        if (countDownTimer != null)
            countDownTimer.cancel();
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
