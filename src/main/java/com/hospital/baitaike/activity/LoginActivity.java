/*
 * Implements a phone-and-password login screen that shows an agreement consent line and signs in
 * through two chained requests. A login tap validates the inputs, encrypts the phone number and
 * password with a key derived from the current time, signs them and posts them with POST_LOGIN.
 * The shared mHandler receives that reply, stores the returned user id and requests the user
 * profile with GET_USERINFO on the same handler. A successful profile reply saves the user, marks
 * the app as logged in and opens the main screen. Login stays blocked until the consent row has
 * been toggled on.
 */
package com.hospital.baitaike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.MainActivity;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.LoginResult;
import com.hospital.baitaike.utils.TextUtil;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.model.UserInfoBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.AESUtils;
import com.obnovio.sdk.utils.SHA1;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes that tie each network reply to its branch in mHandler; requests pass them as
     * the message what value.
     */
    private static final int POST_LOGIN = 1000;

    private static final int GET_USERINFO = 1001;
    private EditText etPhoneNumberLogin;
    private EditText etPasswordLogin;
    private CheckBox ivShowPassword;
    private TextView tvForget;
    private TextView tvRegister;
    private TextView tvLoginAction;
    private TextView tvXy;
    private RelativeLayout rvAgreeRegister;
    private ImageView ivOtherLogin;
    /**
     * True until the consent row is selected; the login branch refuses to send anything while it
     * is true, so a fresh screen cannot log in before the user taps the row once.
     */
    private boolean mUnchecked = true;

    /**
     * Receives both network replies on the main thread. The login reply triggers the user-info
     * request, so the two cases always run in that order for one sign-in.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        int faqCount;

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case POST_LOGIN:
                        // The progress dialog is closed before parsing so it disappears even when
                        // the reply fails the checks below.
                        if (CustomProgress.isDialogShow()) {
                            CustomProgress.dismissDia();
                        }
                        // Concatenating with an empty string turns a null payload into the text
                        // "null" instead of throwing, leaving checkoutData to reject it.
                        String loginJson = "" + msg.obj;
                        if (ParserNetsData.checkoutData(BaseActivity.context, loginJson)) {
                            try {
                                loginJson = ParserNetsData.parser(BaseActivity.context, loginJson);
                                if (!TextUtils.isEmpty(loginJson)) {
                                    // Any exception from parsing or handling is printed and
                                    // swallowed, so a malformed reply leaves the user on the login
                                    // screen with no dialog.
                                    parseJsonForLoginInfo(loginJson);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case GET_USERINFO:
                        if (CustomProgress.isDialogShow()) {
                            CustomProgress.dismissDia();
                        }
                        String userInfoJson = "" + msg.obj;
                        if (ParserNetsData.checkoutData(BaseActivity.context, userInfoJson)) {
                            try {
                                userInfoJson = ParserNetsData.parser(BaseActivity.context, userInfoJson);
                                if (!TextUtils.isEmpty(userInfoJson)) {
                                    // The message code is passed along, although
                                    // parseJsonForUserInfo decides only from the reply's status.
                                    parseJsonForUserInfo(userInfoJson, msg.what);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_login);
        // The views must be looked up after setContentView; before it, findViewById has no layout
        // to search.
        initView();
    }

    @Override
    public void initHandler() {

    }

    private void initView() {

        etPhoneNumberLogin = findViewById(R.id.et_phone_number_login);
        etPasswordLogin = findViewById(R.id.et_password_login);
        ivShowPassword = findViewById(R.id.ivShowPassword);
        tvForget = findViewById(R.id.tv_forget);
        tvRegister = findViewById(R.id.tv_register);
        tvLoginAction = findViewById(R.id.tv_login_action);
        rvAgreeRegister = findViewById(R.id.rv_agree_register);
        ivOtherLogin = findViewById(R.id.iv_other_login);

        tvForget.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLoginAction.setOnClickListener(this);
        rvAgreeRegister.setOnClickListener(this);
        ivOtherLogin.setOnClickListener(this);

        ivShowPassword.setOnClickListener(this);
        // The tag, not the CheckBox state, tracks password visibility: "0" means masked and "1"
        // means shown, toggled in onClick.
        ivShowPassword.setTag("0");

        tvXy = findViewById(R.id.tv_xy);
        initXy();

    }


    private void initXy() {

        // Builds the consent sentence from a plain prefix followed by two tappable titles, each
        // opening ProtocolActivity.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我已阅读并同意");

        SpannableString spanStr = new SpannableString("《用户注册协议》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // The click span paints with a fully transparent color and no underline; the
                // ForegroundColorSpan on the same range supplies the gray.
                ds.setColor(Color.parseColor("#00000000"));  //设置文字颜色
                ds.setUnderlineText(false);      //不显示下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(BaseActivity.context, ProtocolActivity.class);
                // The two links differ only in this Protocol_type extra, which tells
                // ProtocolActivity which document to show.
                intent.putExtra("Protocol_type", "111");
                startActivity(intent);
            }
        };
        // Both spans cover the whole bracketed title, so any tap inside it fires the click;
        // exclusive flags keep text appended later outside the span.
        spanStr.setSpan(clickableSpan, 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spanStr);


        spanStr = new SpannableString("《隐私政策》");
        clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#00000000"));  //设置文字颜色
                ds.setUnderlineText(false);      //不显示下划线
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(BaseActivity.context, ProtocolActivity.class);
                intent.putExtra("Protocol_type", "222");
                startActivity(intent);
            }
        };
        spanStr.setSpan(clickableSpan, 0, spanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#9B9B9B")), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(spanStr);
        tvXy.setText(spannableStringBuilder);
        // A transparent highlight stops the link from flashing a colored background when tapped.
        tvXy.setHighlightColor(Color.parseColor("#00ffffff"));
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan, and the
        // titles would not open anything.
        tvXy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShowPassword:

                // Switches between showing the password as plain text and masking it, flipping the
                // tag each time.
                if ("0".equals(ivShowPassword.getTag())) {
                    etPasswordLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPassword.setTag("1");
                } else {
                    etPasswordLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPassword.setTag("0");
                }

                break;
            case R.id.iv_other_login:

                intent(PhoneCodeLoginActivity.class);

                break;

            case R.id.rv_agree_register:
                // Each tap flips both the row's selected look and mUnchecked, so the two always
                // agree.
                if (mUnchecked) {
                    rvAgreeRegister.setSelected(true);
                    mUnchecked = false;
                } else {
                    rvAgreeRegister.setSelected(false);
                    mUnchecked = true;
                }
                break;
            case R.id.tv_forget:
                intent(ForgetPassActivity.class);

                break;
            case R.id.tv_login_action://登录
                // Checks run in order and stop at the first failure: consent, non-empty phone,
                // phone format, non-empty password, password length.
                if (mUnchecked) {
                    ToastUtil.show(this, "请先勾选协议呀，否则不能登录哦");
                    return;
                }
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号")) {
                    return;
                }
                if (!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())) {
                    toast("请输入正确的手机号");
                    return;
                }
                if (TextUtil.isEmpty(this, etPasswordLogin, "请输入密码")) {
                    return;
                }
                // Only the length is checked here: 6 to 20 characters inclusive, so 5 or 21
                // characters are rejected while 6 or 20 pass.
                if (etPasswordLogin.getText().toString().length() < 6 || etPasswordLogin.getText().toString().length() > 20) {
                    ToastUtil.show(getApplicationContext(), "密码必须是6~20位的数字和字母");
                    return;
                }

                // One timestamp feeds both the key and the timestamp parameter, so they must come
                // from this single read.
                long millis = System.currentTimeMillis();

                // The key is the current time encrypted with fixed constants and cut to its first
                // 16 characters, the key length that AES-128 uses; it changes with every login
                // attempt.
                String key = AESUtils.encrypt(millis + "", "YOUR_AES_KEY_16B", "1234567812345678").substring(0, 16);//由当前时间生成的密钥
                String tel = AESUtils.encrypt(etPhoneNumberLogin.getText().toString(), key, "1234567812345678");
                // Phone and password are encrypted with the same derived key and the same fixed
                // initialization vector.
                String pass = AESUtils.encrypt(etPasswordLogin.getText().toString(), key, "1234567812345678");
                String sign = "";
                try {
                    // The signature is the SHA-1 of the two ciphertexts joined in the order phone
                    // then password. UTF-8 is always supported, so the empty fallback is not
                    // reached in practice.
                    sign = new SHA1().getDigestOfString((tel + pass).getBytes("UTF-8"));//取签名
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The dialog opens only when a request is actually sent; with no network a toast
                // appears and nothing is posted.
                if (NetsUtils.isNetWorkConnected(this)) {
                    CustomProgress.show(this, "登录中...", false, null);

                    // LinkedHashMap keeps the parameters in insertion order: tel, pass, sign,
                    // timestamp.
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("tel", tel);
                    params.put("pass", pass);
                    params.put("sign", sign);
                    params.put("timestamp", millis + "");

                    // The reply comes back to mHandler as a POST_LOGIN message.
                    NetsUtils.requestPost(this, params, Urls.LOGIN, mHandler, POST_LOGIN);

                } else {
                    ToastUtil.show(this, getString(R.string.net_excep_txt));
                }

                break;
            case R.id.tv_register:
                intent(RegisterActivity.class);

                break;
        }
    }


    /**
     * Handles the decoded login reply. A state of 1 means success, and in that case the message
     * field carries the user id rather than text.
     */
    private void parseJsonForLoginInfo(String json) {
        Log.e("TAG", "parseJsonForLoginInfo: " + json);
        LoginResult result = ParserNetsData.fromJson(json, LoginResult.class);
        if (result.getState() == 1) {
            String id = result.getMessage();

            // The id is stored before the profile request because pullUserInfo reads it back from
            // preferences.
            SPUtil.saveUserId(getApplicationContext(), id);

            pullUserInfo(GET_USERINFO);

        } else {
            // A failure with an empty message, or one containing "Exception", gets a generic retry
            // toast; any other server message is shown as is.
            if (TextUtils.isEmpty(result.getMessage()) || result.getMessage().contains("Exception")) {
                ToastUtil.show(getApplicationContext(), "登录失败，请重试");
            } else {
                ToastUtil.show(getApplicationContext(), "" + result.getMessage());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void pullUserInfo(int msgWhat) {
        // Requests the profile of the stored user; the reply arrives in mHandler under the code
        // given by msgWhat.
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(LoginActivity.this, "加载中...", false, null);

            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", SPUtil.getUserId(context));
            NetsUtils.requestGet(context, params, Urls.USER_INFO, mHandler, msgWhat);

        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }


    /**
     * A status of 1 completes the login by saving the profile, the logged-in flag and the phone
     * number to remember; any other status only shows the server message.
     */
    private void parseJsonForUserInfo(String json, int msg_what) {
        UserInfoBean result = ParserNetsData.fromJson(json, UserInfoBean.class);
        if (result.getStatus() == 1) {

            BindMobileBean.UserModelBean userModelBean = result.data.userInfo;
            SPUtil.setCurrentUserInfo(getApplicationContext(), userModelBean);
            SPUtil.setLogin(getApplicationContext(), true);
            // The remembered number is read from the input field at reply time, so it is whatever
            // the field holds when the profile arrives.
            SPUtil.saveRememberNumber(getApplicationContext(), etPhoneNumberLogin.getText().toString());
            intent(MainActivity.class);
            // Finishing removes the login screen, so Back from the main screen does not return to
            // it.
            finish();

        } else {
            ToastUtil.show(context, result.getMsg());
        }

    }


}
