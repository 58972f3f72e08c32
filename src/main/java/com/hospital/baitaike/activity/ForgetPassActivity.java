/*
 * First step of password recovery. The user enters a phone number, requests an SMS code, then
 * submits the code for verification. Both requests go through NetsUtils.requestGet with mHandler
 * as the callback, told apart by the GET_MESSAGEPLATFORM2 and GET_LOGINACTION_AUTHCODE codes. The
 * handler validates and unwraps each reply with ParserNetsData before parseJson or
 * parseJsonForAuthCode acts on it. isSend and countDownTimer throttle code requests to one per 60
 * seconds, and cancel resets both. A verified code opens ForgetPassVerifyActivity with the phone
 * number and finishes this screen.
 */
package com.hospital.baitaike.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.MessageResult;
import com.hospital.baitaike.utils.TextUtil;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.AESUtils;
import com.obnovio.sdk.utils.SHA1;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

/**
 * 忘记密码
 */

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {
    private static final int GET_MESSAGEPLATFORM2 = 2; //获取验证码
    /**
     * Message code for the code-verification reply. It must differ from GET_MESSAGEPLATFORM2
     * because handleMessage branches on msg.what.
     */
    private static final int GET_LOGINACTION_AUTHCODE = 3;

    private RelativeLayout back;
    private EditText etPhoneNumberLogin;
    private EditText etSmsCode;
    private TextView tvSmsCode;
    private TextView tvLogin;
    /**
     * Taps on tv_sms_code are refused while this is false. The countdown ticks set it to false,
     * and cancel sets it back to true.
     */
    public boolean isSend = true;
    public CountDownTimer countDownTimer;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_fotget);
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initHandler() {

    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        etPhoneNumberLogin = (EditText) findViewById(R.id.et_phone_number_login);
        etSmsCode = (EditText) findViewById(R.id.et_sms_code);
        tvSmsCode = (TextView) findViewById(R.id.tv_sms_code);
        tvLogin = (TextView) findViewById(R.id.tv_login);

        back.setOnClickListener(this);
        tvSmsCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_login:
                // Checks run in order: phone not empty, phone format, then code not empty. The
                // first failure returns without any request.
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号")) {
                    return;
                }
                if (!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())) {
                    toast("请输入正确的手机号");
                    return;
                }
                if (TextUtil.isEmpty(this, etSmsCode, "请输入验证码")) {
                    return;
                }
                //  验证验证码
                if (NetsUtils.isNetWorkConnected(context)) {
                    CustomProgress.show(context, "加载中...", false, null);
                    LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
                    paraMap.put("tel", etPhoneNumberLogin.getText().toString());
                    // Spaces are stripped from the code, so "12 34" is sent as "1234". The same
                    // phone number and stripped code are put in paraMap and also appended to the
                    // URL as two path segments separated by "/".
                    paraMap.put("serialnum", etSmsCode.getText().toString().replace(" ", ""));
                    String url = Urls.MESSAGEPLATFORMUPDATEFLAG + etPhoneNumberLogin.getText().toString() + "/" + etSmsCode.getText().toString().replace(" ", "");

                    NetsUtils.requestGet(context, paraMap, url, mHandler, GET_LOGINACTION_AUTHCODE);
                } else {
                    ToastUtil.show(context, "网络异常");
                }

                break;
            case R.id.tv_sms_code:
                // Refuses a new request while the 60-second resend countdown is running.
                if (!isSend) {
                    toast("验证码已发送请稍后再试");
                    return;
                }
                if (TextUtil.isEmpty(this, etPhoneNumberLogin, "请输入手机号")) {
                    return;
                }
                if (!TextUtil.isMobileNO(etPhoneNumberLogin.getText().toString())) {
                    toast("请输入正确的手机号");
                    return;
                }
                //发送验证码
                getAuthCode(etPhoneNumberLogin.getText().toString());
                break;
        }
    }

    /**
     * 获取验证码
     *
     * @param mobile
     */
    public void getAuthCode(String mobile) {
        String requestCheckUrl = "";
        // One timestamp serves both as the plaintext for the key derivation and as the timestamp
        // parameter, so both must come from this single value.
        long stamp = System.currentTimeMillis();
        String time = stamp + "";
        String Content = mobile;//手机号
        String key = time;
        String secretKey = "1234567812345678";
        String EncryptString = AESUtils.encrypt(key, "PLACEHOLDER_KEY0", secretKey);
        // The first 16 characters of the encrypted timestamp become the key for encrypting the
        // phone number. A ciphertext shorter than 16 characters would throw
        // StringIndexOutOfBoundsException.
        String EncryptStringKey = EncryptString.substring(0, 16);
        String ContentEncrypt = AESUtils.encrypt(Content, EncryptStringKey, secretKey);
        SHA1 sha1 = new SHA1();
        String s = "";
        try {
            // The sign is the SHA1 digest of the encrypted number's UTF-8 bytes. Every Java
            // platform must support UTF-8, so the empty fallback for s is only theoretical.
            s = sha1.getDigestOfString(ContentEncrypt.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
            paraMap.put("sign", s);
            paraMap.put("timestamp", time);
            // The encrypted phone number goes in the URL path, while the sign and timestamp travel
            // in paraMap.
            requestCheckUrl = Urls.MESSAGEPLATFORM2 + ContentEncrypt;
            NetsUtils.requestGet(context, paraMap, requestCheckUrl, mHandler, GET_MESSAGEPLATFORM2);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }


    /**
     * A Handler built without a Looper binds to the thread constructing the activity, so
     * handleMessage runs there and can update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            if (msg.what == GET_MESSAGEPLATFORM2) {
                // Concatenating with "" turns a null obj into the string "null" instead of
                // throwing.
                String datasFromServer = msg.obj + "";
                boolean isValid = ParserNetsData.checkoutData(context, datasFromServer);
                if (isValid) {
                    try {
                        String jsonData = ParserNetsData.parser(context, datasFromServer);
                        if (!TextUtils.isEmpty(jsonData)) {
                            parseJson(jsonData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The progress dialog is dismissed whether the reply was invalid, empty or threw
                // while parsing.
                CustomProgress.dismissDia();
            } else if (msg.what == GET_LOGINACTION_AUTHCODE) {
                String datasFromServer = msg.obj + "";
                boolean isValid = ParserNetsData.checkoutData(context, datasFromServer);
                if (isValid) {
                    try {
                        String jsonData = ParserNetsData.parser(context, datasFromServer);
                        if (!TextUtils.isEmpty(jsonData)) {
                            parseJsonForAuthCode(jsonData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CustomProgress.dismissDia();

            }
        }
    };

    /**
     * 获取验证码返回结果
     *
     * @param jsonData
     */
    private void parseJson(String jsonData) {
        // A state of 1 starts the resend countdown. A state of -1 resets the button and shows the
        // server's message. Any other state resets the button silently. A null result from
        // fromJson throws here and is caught by the handler's try block.
        MessageResult messageResult = ParserNetsData.fromJson(jsonData, MessageResult.class);
        if (messageResult.getState() == 1) {
            try {
                // Runs 60 s with 1 s ticks; 59995 ms left shows as "59" followed by the resend
                // text.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvSmsCode.setText(millisUntilFinished / 1000 + "秒之后重发");
                        isSend = false;
                    }

                    @Override
                    public void onFinish() {
                        // The qualifier is required because a bare cancel() inside the anonymous
                        // CountDownTimer would resolve to CountDownTimer.cancel, which skips
                        // resetting the label and isSend.
                        ForgetPassActivity.this.cancel();
                    }
                };
                countDownTimer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If the timer cannot be created, the button is reset so the user can request
                // again.
                cancel();
            }
        } else if (messageResult.getState() == -1) {
            cancel();
            ToastUtil.show(this, messageResult.getMessage() + "");
        } else {
            cancel();
        }
    }

    /**
     * Only a state of 1 moves on. Every other state, including -1, shows the server's message and
     * stays on this screen so the code can be re-entered.
     */
    private void parseJsonForAuthCode(String jsonData) {
        MessageResult messageResult = ParserNetsData.fromJson(jsonData, MessageResult.class);
        if (messageResult.getState() == 1) {
            Intent intent = new Intent(getApplicationContext(), ForgetPassVerifyActivity.class);
            // "phoneNumber" is the key ForgetPassVerifyActivity reads in its initView.
            intent.putExtra("phoneNumber", etPhoneNumberLogin.getText().toString());
            startActivity(intent);
            finish();
        } else if (messageResult.getState() == -1) {
            ToastUtil.show(this, messageResult.getMessage() + "");
        } else {
            ToastUtil.show(this, messageResult.getMessage() + "");
        }

    }

    /**
     * Restores the send label and isSend, then stops any running countdown. The null check covers
     * the case where no countdown was ever created.
     */
    public void cancel() {
        tvSmsCode.setText("发送验证码");
        isSend = true;
        if (null != countDownTimer)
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
