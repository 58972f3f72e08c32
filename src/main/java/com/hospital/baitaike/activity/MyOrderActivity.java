/*
 * Shows the current user's service order, loaded with one GET request when the screen is built.
 * The reply, handled in mHandler, fills the text fields and keeps the order data in dataBean, or
 * swaps the scroll view for a no-data panel. The agreement row appears only when the reply allows
 * it and gives a contract URL; tapping it downloads the file and opens a preview. The refund
 * button passes dataBean as JSON to the refund screen, and a successful refund closes this screen
 * too.
 */
package com.hospital.baitaike.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.ServiceDetailBean;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.DownLoadUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.view.CustomProgress;

import java.util.LinkedHashMap;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private RelativeLayout title;
    private TextView tvOrderTime;
    private TextView tvOrderType;
    private TextView tvOrderEndTime;
    private TextView tvAskNum;
    private TextView tvRentPrice;
    private TextView tvSn;
    private RelativeLayout rlAgreement;
    private NestedScrollView sc;
    private RelativeLayout rlNoData;
    private TextView tvRefund;
    /**
     * Holds the last successful service-detail reply; it stays null until then, and the refund
     * branch depends on it.
     */
    private ServiceDetailBean.DataBean dataBean;
    private TextView titleText;


    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_my_order);
        initView();
    }

    @Override
    public void initData() {

    }

    /**
     * Handles the service-detail reply. A status other than 1, or any exception while parsing or
     * filling the views, hides the content and shows the no-data panel.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case GET_SERVICE_DETAIL:
                        String json = "" + msg.obj;
                        if (ParserNetsData.checkoutData(BaseActivity.context, json)) {
                            try {
                                json = ParserNetsData.parser(BaseActivity.context, json);
                                ServiceDetailBean serviceDetailBean = ParserNetsData.fromJson(json, ServiceDetailBean.class);
                                // Ask count and amount get unit suffixes appended; for example an
                                // ask count of 3 shows as "3次".
                                if (serviceDetailBean.getStatus() == 1) {
                                    dataBean = serviceDetailBean.getData();
                                    tvOrderTime.setText(dataBean.getBeginTime());
                                    tvOrderType.setText(dataBean.getRentTypeName());
                                    tvOrderEndTime.setText(dataBean.getEndTime());
                                    tvAskNum.setText(dataBean.getAskNum() + "次");
                                    tvRentPrice.setText(dataBean.getTotalAmount() + "元");
                                    tvSn.setText(dataBean.getSerialnum());
                                    // The contract row is shown only when isShow is 1 and the URL
                                    // is non-empty; the URL saved here is what the row's click
                                    // later downloads.
                                    if (dataBean.getIsShow() == 1 && !TextUtils.isEmpty(dataBean.getContractUrl())) {
                                        rlAgreement.setVisibility(View.VISIBLE);
                                        contractUrl = dataBean.getContractUrl();
                                    }
                                } else {
                                    sc.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                sc.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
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
        title = findViewById(R.id.title);
        tvOrderTime = findViewById(R.id.tv_order_time);
        tvOrderType = findViewById(R.id.tv_order_type);
        tvOrderEndTime = findViewById(R.id.tv_order_end_time);
        tvAskNum = findViewById(R.id.tv_ask_num);
        tvRentPrice = findViewById(R.id.tv_rent_price);
        tvSn = findViewById(R.id.tv_sn);
        rlAgreement = findViewById(R.id.rl_agreement);
        sc = findViewById(R.id.sc);

        tvRefund = findViewById(R.id.tv_refund);

        back.setOnClickListener(this);
        rlAgreement.setOnClickListener(this);
        tvRefund.setOnClickListener(this);

        // The request is only sent here; its reply is handled later by mHandler, which uses the
        // views looked up in this method.
        getServiceDetail();

        rlNoData = findViewById(R.id.rl_no_data);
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
            case R.id.rl_agreement:

                goHeTongDetail(contractUrl);
                break;
            case R.id.tv_refund:
                // The order's terms come with the service detail reply: no refund page before it.
                if (dataBean == null) {
                    break;
                }
                Intent intent = new Intent(MyOrderActivity.this, MyOrderRefundActivity.class);
                intent.putExtra("data", new Gson().toJson(dataBean));
                // Request code 200 is matched in onActivityResult to close this screen after a
                // completed refund.
                startActivityForResult(intent, 200);

                break;

        }
    }

    /**
     * Set only by a service-detail reply that shows the agreement row.
     */
    String contractUrl;

    /**
     * Downloads the contract and opens its local copy in the preview screen. The name is the text
     * between the last "/" and the last "."; for ".../files/contract_12.pdf" that gives
     * "contract_12". A URL with no "." after its last "/" makes substring throw.
     */
    public void goHeTongDetail(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        DownLoadUtils.loadFile(this, url, name, new DownLoadUtils.Listener() {
            @Override
            public void progress(int progress) {

            }

            @Override
            public void success(String path) {
                // A quick second success callback is ignored by the double-click guard, and the
                // preview opens only on API 21 or later.
                if (!WTXUtils.isDoubleClick()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(MyOrderActivity.this, ContractPreviewActivity.class);
                        intent.putExtra("web_view_url", path);
                        startActivity(intent);
                    }

                }

            }

            @Override
            public void fail(String msg) {

            }
        });


    }

    /**
     * Requests the order for the user id saved at login; the reply returns to mHandler as
     * GET_SERVICE_DETAIL.
     */
    private void getServiceDetail() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", SPUtil.getUserId(context));
            NetsUtils.requestGet(context, params, Urls.GET_SERVICE_DETAIL, mHandler, GET_SERVICE_DETAIL);
        } else {
            ToastUtil.show(context, "网络异常");
        }
    }

    /**
     * This value is only matched by this activity's own handler, so sharing a number with other
     * screens does not mix their replies.
     */
    private static final int GET_SERVICE_DETAIL = 1002;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refund screen returns RESULT_OK only after a successful settle, so the order page
        // closes as well and is not left showing the settled order.
        if (resultCode == RESULT_OK && requestCode == 200) {
            finish();
        }
    }
}
