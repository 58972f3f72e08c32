/*
 * Shows the outcome of a question to a doctor, taken from the Parcelable AskDoctorBean in the
 * "data" extra. initData fills in the remaining and used counts, colors the remaining count by a
 * threshold of 3, and picks the success or failure layout from the result code. The "ai" extra
 * switches the wording and hides the subtitle. setMyContentView binds the views and wires the
 * clicks before initData fills them. Tapping the address text offers to call a fixed number, which
 * is only dialed when CALL_PHONE is already granted.
 */
package com.obnovio.sdk.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.AskDoctorBean;
import com.obnovio.sdk.utils.TextViewUtils;

/**
 * 问医结果页面 <br>
 */
public class AskResultActivity extends BaseActivity {

    ImageView mAskResultImg;
    TextView mAskResult;
    TextView mAskResultSubstring;
    TextView mHasAskNum;
    TextView mAskTitle;
    TextView mCanAskNum;
    TextView mAskResultClose;
    TextView mCanAskSubstring;
    TextView addAddress;
    private AskDoctorBean bean;
    TextView mAsk_doc_failed;

    /**
     * Binds every view and then attaches the listeners; initData writes into these fields, so this
     * has to run first.
     */
    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_ask_result);
        mAskResultImg = findViewById(R.id.ask_result_img);
        mAskResult = findViewById(R.id.ask_result);
        mAskResultSubstring = findViewById(R.id.ask_result_substring);
        mHasAskNum = findViewById(R.id.has_ask_num);
        mAskTitle = findViewById(R.id.tv_ask_title);
        mCanAskNum = findViewById(R.id.can_ask_num);
        mAskResultClose = findViewById(R.id.ask_result_close);
        mCanAskSubstring = findViewById(R.id.can_ask_substring);
        addAddress = findViewById(R.id.add_address);
        mAsk_doc_failed = findViewById(R.id.ask_doc_failed);
        onViewClick();
    }

    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {
        // When the extra is missing or carries no data, nothing below runs, and the page keeps its
        // layout text with no result image set.
        bean = getIntent().getParcelableExtra("data");
        if (bean != null && bean.getData() != null) {
            AskDoctorBean.DataBean data = bean.getData();
            if (!TextUtils.isEmpty(data.getAskNumDes())) {
                mCanAskSubstring.setText(data.getAskNumDes());
            }
            // Appending "" turns the numeric counts into text; setText with a bare int would be
            // taken as a string resource id.
            mCanAskNum.setText(data.getBalanceNum()+"");
            mHasAskNum.setText(data.getUsedNum()+"");
            if (!TextUtils.isEmpty(data.getAddTypeDes())) {
                addAddress.setText(TextViewUtils.setNumColor(data.getAddTypeDes(), getResources().getColor(R.color.phone_num)));
            }
            // A remaining count of 3 or less, for example 3, turns the count and title to the
            // warning color; 4 or more uses the two normal colors.
            if (data.getBalanceNum() <= 3) {
                mCanAskNum.setTextColor(getResources().getColor(R.color.xiaoyu3));
                mAskTitle.setTextColor(getResources().getColor(R.color.xiaoyu3));
            }else {
                mCanAskNum.setTextColor(getResources().getColor(R.color.dayu3_num));
                mAskTitle.setTextColor(getResources().getColor(R.color.dayu3_txt));
            }
            // Only codes 200 and 300 count as success; every other code, including 0, goes to the
            // failure layout.
            if (bean.getData().getCode() == 200 || bean.getData().getCode() == 300) {
                //成功
                dealAskSuccess();
            } else {
                //失败
                dealAskFailed();
            }
        }
    }

    /**
     * Shows the failure image, hides the close button and shows the failed button, which also
     * finishes the activity.
     */
    private void dealAskFailed() {
        mAskResultImg.setImageResource(R.mipmap.ask_failed);
        // Defaults to false, so without the "ai" extra the doctor wording is used and the server
        // message becomes the subtitle.
        boolean isAI = getIntent().getBooleanExtra("ai", false);
        if (isAI) {//ai 问医
            mAskResult.setText("提交失败");
            mAskResultSubstring.setVisibility(View.GONE);
        } else {
            mAskResult.setText("问医失败");
            // An empty message leaves the subtitle at its layout text instead of clearing it.
            if (!TextUtils.isEmpty(bean.getData().getMessage())) {
                mAskResultSubstring.setText(bean.getData().getMessage());
            }
        }
        mAskResultClose.setVisibility(View.GONE);
        mAsk_doc_failed.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors dealAskFailed with the success image, and shows the close button while hiding the
     * failed button.
     */
    private void dealAskSuccess() {
        mAskResultImg.setImageResource(R.mipmap.ask_success);
        boolean isAI = getIntent().getBooleanExtra("ai", false);
        if (isAI ) {//ai 问医
            mAskResult.setText("提交成功");
            mAskResultSubstring.setVisibility(View.GONE);
        } else {
            mAskResult.setText("问医成功");
            if (!TextUtils.isEmpty(bean.getData().getMessage())) {
                mAskResultSubstring.setText(bean.getData().getMessage());
            }
        }
        mAskResultClose.setVisibility(View.VISIBLE);
        mAsk_doc_failed.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewClick() {
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive slot carries the cancel label and does nothing but close; the
                // negative slot carries the confirm label and places the call.
                new AlertDialog.Builder(AskResultActivity.this)
                        .setMessage("是否拨打客服电话？")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                                // ACTION_CALL needs CALL_PHONE. Without that permission the tap
                                // returns silently: the permission is not requested and no dialer
                                // is opened.
                                if (ActivityCompat.checkSelfPermission(AskResultActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                startActivity(intent);
                            }
                        }).show();
            }
        });
        mAskResultClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAsk_doc_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
