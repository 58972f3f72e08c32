/*
 * Shows the refund terms for one order and submits the settle request. The order arrives as JSON
 * in the "data" extra and is decoded before the views are built, so every field shown comes from
 * that object. Tapping the refund button sends the service id; on a status of 1 the handler clears
 * the stored total price, returns RESULT_OK to the caller and closes. The server message is shown
 * as a toast whether or not the settle succeeds.
 */
package com.hospital.baitaike.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hospital.baitaike.BaiTaiKeApplication;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.RefundBean;
import com.hospital.baitaike.bean.ServiceDetailBean;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.CommonUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;

import java.util.LinkedHashMap;

public class MyOrderRefundActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView titleText;
    private TextView tvPrivce;
    private TextView tvAdvicePrice;
    private TextView tvRefundPrice;
    private TextView tvRefundInfo;
    private ImageView ivRefundSelect;
    private TextView tvRefundSelectInfo;
    private TextView tvRefundAddress;
    private TextView tvRefundAddressInfo;
    private TextView tvRefund;
    /**
     * Decoded from the launch intent; the screen cannot build its views without it.
     */
    private ServiceDetailBean.DataBean dataBean;
    /**
     * Mirrors the selected state of the refund checkmark image, flipped on each tap.
     */
    private boolean isSelect;

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_my_order_refund);
        // Decoding must happen before initView, because initView fills the price and address
        // fields from dataBean right away.
        dataBean = new Gson().fromJson(getIntent().getStringExtra("data"), ServiceDetailBean.DataBean.class);
        initView();
    }

    @Override
    public void initData() {

    }

    /**
     * Handles the settle reply. Success clears the app-wide total price, sets RESULT_OK and
     * finishes; the message toast runs after that on both outcomes.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case GET_SERVICE_SETTLE:
                        String json = "" + msg.obj;
                        if (ParserNetsData.checkoutData(BaseActivity.context, json)) {
                            try {
                                json = ParserNetsData.parser(BaseActivity.context, json);
                                RefundBean settleBean = ParserNetsData.fromJson(json, RefundBean.class);
                                if (settleBean.getStatus() == 1) {
                                    BaiTaiKeApplication.getInstance().setTotalPrice("");


                                    setResult(RESULT_OK);
                                    finish();

                                }
                                toast(settleBean.getMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog is dismissed on every path, including a reply that fails
                        // checkoutData.
                        CustomProgress.dismissDia();

                        break;
                }
            }

        }
    };

    private void initView() {

        back = findViewById(R.id.back);
        titleText = findViewById(R.id.title_text);
        tvPrivce = findViewById(R.id.tv_privce);
        tvAdvicePrice = findViewById(R.id.tv_advice_price);
        tvRefundPrice = findViewById(R.id.tv_refund_price);
        tvRefundInfo = findViewById(R.id.tv_refund_info);
        ivRefundSelect = findViewById(R.id.iv_refund_select);
        tvRefundSelectInfo = findViewById(R.id.tv_refund_select_info);
        tvRefundAddress = findViewById(R.id.tv_refund_address);
        tvRefundAddressInfo = findViewById(R.id.tv_refund_address_info);
        tvRefund = findViewById(R.id.tv_refund);


        back.setOnClickListener(this);
        ivRefundSelect.setOnClickListener(this);
        tvRefund.setOnClickListener(this);


        // Prices are shown with a yen sign prefix, for example a total of 199 as "￥199".
        tvPrivce.setText("￥" + dataBean.getTotalAmount());
        tvAdvicePrice.setText("￥" + dataBean.getConsultPrice());
        tvAdvicePrice.setText("￥" + dataBean.getConsultPrice());
        tvRefundPrice.setText("￥" + dataBean.getRefundPrice());
        tvRefundInfo.setText(dataBean.getRefundList());
        // The contact name and return address are joined on two lines so one long press copies
        // both.
        tvRefundAddress.setText(dataBean.getBtkLinkMan() + "\n" + dataBean.getRefundAddress());

        tvRefundAddress.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtil.copyText(tvRefundAddress.getText().toString(), MyOrderRefundActivity.this);
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });

    }

    @Override
    public void initHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_refund_select:
                if (isSelect) {
                    ivRefundSelect.setSelected(false);
                    isSelect = false;
                } else {
                    ivRefundSelect.setSelected(true);
                    isSelect = true;
                }
                break;
            case R.id.tv_refund:
                getServiceSettle();

                break;

        }
    }

    /**
     * Sends only the service id as the settle request; the reply returns to mHandler as
     * GET_SERVICE_SETTLE. With no network a toast is shown and nothing is sent.
     */
    private void getServiceSettle() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("serviceId", dataBean.getServiceId() + "");
            NetsUtils.requestGet(context, params, Urls.SERVICE_SETTLE, mHandler, GET_SERVICE_SETTLE);
        } else {
            ToastUtil.show(context, "网络异常");
        }
    }

    /**
     * This value is only matched by this activity's own handler, so sharing it with the order
     * screen's code does not mix their replies.
     */
    private static final int GET_SERVICE_SETTLE = 1002;

}
