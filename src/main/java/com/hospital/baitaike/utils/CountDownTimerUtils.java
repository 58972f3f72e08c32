/*
 * Runs a countdown on a TextView, such as a verification-code button. While ticking it disables
 * clicks and shows the remaining seconds in collect_font_color. On finish it restores the label,
 * color and background given to setData, which must be called before the timer ends to take
 * effect.
 */
package com.hospital.baitaike.utils;

import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.hospital.baitaike.BaiTaiKeApplication;
import com.hospital.baitaike.R;

/**
 * 获取验证码倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private int txtBg = R.color.white;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    // 获取验证码
    private String txt = "获取验证码";
    private int txtColor = R.color.green;

    /**
     * Leaves the background at its current value, which is white unless the three-argument
     * overload set it.
     */
    public void setData(String txt, int txtColor   ) {
        this.txt = txt;
        this.txtColor = txtColor;
    }
    public void setData(String txt, int txtColor, int background) {
        this.txtBg = background;
        this.txt = txt;
        this.txtColor = txtColor;
    }
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59,999 ms left shows 59 seconds.
        mTextView.setText("("+millisUntilFinished / 1000 + "秒后重新获取)");
        mTextView.setTextColor(BaiTaiKeApplication.getInstance().getResources().getColor(R.color.collect_font_color));
        // Wraps the same text in a SpannableString with no spans, so what is shown does not
        // change.
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText(txt);
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(txtBg);
        mTextView.setTextColor(BaiTaiKeApplication.getInstance().getResources().getColor(txtColor));
    }
}
