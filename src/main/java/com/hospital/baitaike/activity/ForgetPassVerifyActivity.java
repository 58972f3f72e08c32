/*
 * Second step of password recovery. It takes the phone number passed by ForgetPassActivity, checks
 * two new password entries, encrypts the number and both passwords with a timestamp-derived key,
 * and posts them to RESET_PASSWORD. The reply returns to mHandler under POST_RESETPASS and is
 * validated and unwrapped by ParserNetsData. parseJson then shows success and finishes on state 1,
 * or shows the server's message otherwise.
 */
package com.hospital.baitaike.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.R;
import com.hospital.baitaike.utils.TextUtil;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.ResetPWDResult;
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

public class ForgetPassVerifyActivity extends BaseActivity implements View.OnClickListener {
    private static final int POST_RESETPASS = 1; //重置密码

    private RelativeLayout back;
    private EditText etPass;
    private EditText etPassVerify;
    private TextView tvLogin;
    private RelativeLayout rlId;
    private LinearLayout main;
    public String phoneNumber;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_fotget_verify);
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
        etPass = (EditText) findViewById(R.id.et_pass);
        etPassVerify = (EditText) findViewById(R.id.et_pass_verify);
        rlId = (RelativeLayout) findViewById(R.id.rl_id);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        main = (LinearLayout) findViewById(R.id.main);

        back.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        // Holds null when the activity is started without the "phoneNumber" extra. That null is
        // then what gets encrypted as Content.
        phoneNumber = getIntent().getStringExtra("phoneNumber");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_login:
                // Only length is checked for each entry, inclusive of 6 to 20 characters: a
                // 5-character entry is rejected and a 20-character one accepted.
                if (TextUtil.isEmpty(this, etPass, "请输入6位以上新密码")) {
                    return;
                } else if (etPass.getText().toString().length() < 6 || etPass.getText().toString().length() > 20) {
                    ToastUtil.show(getApplicationContext(), "密码必须是6~20位的数字和字母");
                    return;
                }
                if (TextUtil.isEmpty(this, etPassVerify, "请再次输入新密码")) {
                    return;
                } else if (etPassVerify.getText().toString().length() < 6 || etPassVerify.getText().toString().length() > 20) {
                    ToastUtil.show(getApplicationContext(), "密码必须是6~20位的数字和字母");
                    return;
                }
                // The match check runs only after both entries pass the length checks.
                if (!etPass.getText().toString().equals(etPassVerify.getText().toString())) {
                    ToastUtil.show(getApplicationContext(), "两次密码输入不正确");
                    return;
                }

                //    重置密码
                String Content = phoneNumber;//手机号
                long stamp = System.currentTimeMillis();
                String time = stamp + "";
                String key = time;
                String secretKey = "1234567812345678";
                // Uses the same derivation as ForgetPassActivity.getAuthCode. The timestamp is
                // encrypted, and the first 16 characters of the result key the encryption of the
                // number and both passwords.
                String EncryptString = AESUtils.encrypt(key, "PLACEHOLDER_KEY0", secretKey);
                String EncryptStringKey = EncryptString.substring(0, 16);
                String ContentEncrypt = AESUtils.encrypt(Content, EncryptStringKey, secretKey);
                String PassEncrypt = AESUtils.encrypt(etPass.getText().toString(), EncryptStringKey, secretKey);
                String RePassEncrypt = AESUtils.encrypt(etPassVerify.getText().toString(), EncryptStringKey, secretKey);

                SHA1 sha1 = new SHA1();
                String s = "";
                try {
                    // The digest covers the encrypted number, new password and repeat,
                    // concatenated in that order. Reordering them changes the sign.
                    s = sha1.getDigestOfString((ContentEncrypt + PassEncrypt + RePassEncrypt ).getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (NetsUtils.isNetWorkConnected(this)) {
                    CustomProgress.show(this, "登录中...", false, null);
                    LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
                    paraMap.put("newpass", PassEncrypt);
                    paraMap.put("repass", RePassEncrypt);
                    paraMap.put("sign", s);
                    paraMap.put("timestamp", time);
                    // The encrypted phone number is the URL suffix, not a parameter. The request
                    // is a POST, unlike the GET requests of the previous step.
                    String url = Urls.RESET_PASSWORD + ContentEncrypt;
                    NetsUtils.requestPost(this, paraMap, url, mHandler, POST_RESETPASS);
                } else {
                    ToastUtil.show(this, getString(R.string.net_excep_txt));
                }
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }
            // POST_RESETPASS is the only code this handler acts on; any other msg.what is ignored.
            if (msg.what == POST_RESETPASS) {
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
                // The progress dialog is dismissed regardless of whether the reply was valid or
                // parsed.
                CustomProgress.dismissDia();
            }
        }
    };

    /**
     * 重置密码
     *
     * @param jsonData
     */
    private void parseJson(String jsonData) {
        // A state of 1 reports success and closes this screen. Any other state shows the server's
        // message and leaves the entries for another try.
        ResetPWDResult messageResult = ParserNetsData.fromJson(jsonData, ResetPWDResult.class);
        if (messageResult.getState() == 1) {
            ToastUtil.show(this, "重置密码成功");
            finish();
        } else {
            ToastUtil.show(this, messageResult.getMessage() + "");
        }
    }

}
