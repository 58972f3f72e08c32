/*
 * Takes a service id and a price from the launching intent, shows the price and lets the user pick
 * WeChat Pay (payType 5, preselected) or Alipay (payType 6). The pay button asks the server for
 * payment parameters for the chosen method. The reply comes back on mHandler as GET_PAY_CALLBACK,
 * and parserPayInfoJson passes it to wxPaySDK or aliPaySDK according to requestedPayType. Alipay's
 * result string returns to the same handler as SDK_PAY_FLAG. String events arrive through the
 * EventBus registration that onCreate opens and onDestroy closes.
 */
package com.hospital.baitaike.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.hospital.baitaike.R;
import com.hospital.baitaike.bean.Alipay;
import com.hospital.baitaike.bean.WeichatPayInfoBean;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.model.PayResult;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.view.CustomProgress;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Service id from the intent extra "serviceId", sent as the "serviceId" parameter of every
     * pay-info request.
     */
    String orderId;
    private String price;
    private RelativeLayout rl;
    private TextView tvPrice;
    private TextView tvTotalPrice;
    private TextView tvType;
    private RelativeLayout rlWxzf;
    private RelativeLayout title;
    private TextView titleText;
    private RelativeLayout back;
    private ImageView ivWx;
    private ImageView ivWxPay;
    private ImageView ivAli;
    private ImageView ivAliPay;
    private TextView tvPay;
    /**
     * Method code sent as "payType": 5 while the WeChat icon is selected, 6 while the Alipay icon
     * is. It starts at 5 to match initView, which marks the WeChat icon as selected.
     */
    private int payType = 5;
    /**
     * The method of the latest pay-info request, which its reply belongs to.
     */
    private int requestedPayType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive String events; onDestroy unregisters, so the
        // bus does not keep delivering to this screen after it is gone.
        EventBus.getDefault().register(this);

    }

    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_open_monitor);
        orderId = getIntent().getStringExtra("serviceId");
        // The price is only displayed and never sent, so the amount charged comes from the
        // server's reply, not from this extra.
        price = getIntent().getStringExtra("price");
        initView();
    }

    private void initView() {
        back = (RelativeLayout) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_text);
        title = (RelativeLayout) findViewById(R.id.title);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        rl = (RelativeLayout) findViewById(R.id.rl);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvType = (TextView) findViewById(R.id.tv_type);
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        ivWxPay = (ImageView) findViewById(R.id.iv_wx_pay);
        rlWxzf = (RelativeLayout) findViewById(R.id.rl_wxzf);
        ivAli = (ImageView) findViewById(R.id.iv_ali);
        ivAliPay = (ImageView) findViewById(R.id.iv_ali_pay);
        tvPay = (TextView) findViewById(R.id.tv_pay);

        back.setOnClickListener(this);
        ivWxPay.setOnClickListener(this);
        ivAliPay.setOnClickListener(this);
        tvPay.setOnClickListener(this);


        // For a price extra of "99", the two views read "¥99" and "总计：￥99".
        tvPrice.setText("¥"+price);
        tvTotalPrice.setText("总计：￥"+price);
        ivWxPay.setSelected(true);
        ivAliPay.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                finish();

                break;
            case R.id.iv_wx_pay:
                // Both icons' selected states are set together in each branch, so the highlighted
                // icon matches payType.
                payType = 5;
                ivWxPay.setSelected(true);
                ivAliPay.setSelected(false);
                break;
            case R.id.iv_ali_pay:
                payType = 6;
                ivWxPay.setSelected(false);
                ivAliPay.setSelected(true);
                break;
            case R.id.tv_pay:
                // Each tap sends a new request, and the method is fixed at this moment through
                // requestedPayType.
                getPayCallback();
                break;


        }
    }

    /**
     * 请求所选支付方式的支付信息
     */
    private void getPayCallback() {
        // Without a connection, no request is sent and no progress dialog is shown, only the
        // toast.
        if (NetsUtils.isNetWorkConnected(PayActivity.this)) {
            CustomProgress.show(PayActivity.this, "加载中...", true, null);
            LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
            // The reply is decoded in parserPayInfoJson as the method asked for here, even if
            // the user picks the other one before it arrives.
            requestedPayType = payType;
            maps.put("payType",String.valueOf(payType));
            maps.put("serviceId",orderId);
            // mHandler's GET_PAY_CALLBACK case handles the reply.
            NetsUtils.requestPost(PayActivity.this, maps, Urls.NEW_GET_CONTINUEPAY, mHandler, GET_PAY_CALLBACK);
        } else {
            ToastUtil.show(PayActivity.this, getString(R.string.net_excep_txt));
        }
    }

    //0 支付信息返回
    public static final int GET_PAY_CALLBACK = 0;
    /**
     * The handler is created during construction on the main thread, so network replies and the
     * Alipay result posted from the worker thread are both handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case GET_PAY_CALLBACK:
                            // Concatenating with "" turns a null obj into the text "null" instead
                            // of throwing.
                            String payInfoResult = "" + msg.obj;
                            if (ParserNetsData.checkoutData(PayActivity.this, payInfoResult)) {
                                String json = ParserNetsData.parser(PayActivity.this, payInfoResult);
                                if (!TextUtils.isEmpty(json)) {
                                    parserPayInfoJson(json);
                                }
                            }
                            // The progress dialog from getPayCallback is dismissed whether or not
                            // the reply passed the checks.
                            CustomProgress.dismissDia();
                            break;
                        case SDK_PAY_FLAG:
                            // msg.obj is the raw string that PayTask.pay returned in aliPaySDK.
                            PayResult payResult = new PayResult((String) msg.obj);
                            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                            String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                // Only "9000" closes the screen. "8000" leaves it open with a
                                // pending notice, and every other status shows the retry message.
                                finish();
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                ToastUtil.show(PayActivity.this, "支付结果确认中!");
                            } else {
                                ToastUtil.show(PayActivity.this, "支付失败,请重新支付!");
                            }
                            break;
                        default:
                            break;


                    }

        }
    };



    /**
     * 解析支付信息
     *
     * @param payInfoResult
     */
    private void parserPayInfoJson(String payInfoResult) {
                    // Any code other than 5 or 6 falls through with nothing done.
                    switch (requestedPayType){
                        case 5:
                            WeichatPayInfoBean weichatPayInfoBean = ParserNetsData.fromJson(payInfoResult, WeichatPayInfoBean.class);
                            // A status other than 1 shows the server's msg and starts no SDK call.
                            if(weichatPayInfoBean.getStatus() == 1){
                                wxPaySDK(weichatPayInfoBean.getData());
                            } else {
                                ToastUtil.show(this, weichatPayInfoBean.getMsg());
                            }
                            break;
                        case 6:
                            Alipay alipayBean = ParserNetsData.fromJson(payInfoResult, Alipay.class);
                            if(alipayBean.getStatus() == 1){
                                // getAlibaba() is passed unchanged as the order string for
                                // PayTask.pay.
                                aliPaySDK(alipayBean.getData().getAlibaba());
                            } else {
                                ToastUtil.show(this, alipayBean.getMsg());
                            }

                            break;


                    }


    }


    /**
     * 微信支付
     */
    private void wxPaySDK(WeichatPayInfoBean.DataBean data) {
        // Any exception from the WeChat SDK or from a missing field ends in the failure message.
        try {
            String APP_ID = data.getAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
            // The app id from the reply is registered before the install and version checks, and
            // each of those checks ends the call with a toast.
            api.registerApp(APP_ID);
            if (!api.isWXAppInstalled()) {
                ToastUtil.show(this, "请安装微信应用");
                return;
            }
            // getWXAppSupportAPI reports the installed client's API level. Below
            // PAY_SUPPORTED_SDK_INT, the request is not sent.
            if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                ToastUtil.show(this, "当前版本不支持支付功能!");
                return;
            }
            // Every PayReq field is copied from the server's DataBean. A null data already throws
            // at getAppId above and lands in the catch.
            PayReq request = new PayReq();
            request.appId = data.getAppId();
            request.partnerId = data.getPartnerId();
            request.prepayId = data.getPrePayId();
            request.nonceStr = data.getNoncestr();
            request.timeStamp = data.getTimestamp();
            request.packageValue = data.getPackageField();
            request.sign = data.getSign();
            // The boolean that sendReq returns is ignored, and nothing in this method waits for a
            // payment outcome.
            api.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "支付失败,请重新支付");
        }
    }

    /**
     * 支付宝支付
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Runs PayTask.pay on a new thread and sends its result string back through mHandler as
     * SDK_PAY_FLAG.
     */
    private void aliPaySDK(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                // what and obj are set so the handler's SDK_PAY_FLAG case can build a PayResult
                // from the string.
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initHandler() {

    }

    @Override
    public void initData() {

    }


    /**
     * Receives each String posted to the default bus while this screen is registered. Only "-1",
     * "0" and "-2" have any effect, and only "0" closes the screen.
     */
    @Subscribe
    public void onEventMainThread(String Msg) {
        if (Msg.equals("-1")) {
            ToastUtil.show(this, "支付失败,请重新支付");
        } else if (Msg.equals("0")) {
            finish();
            ToastUtil.show(this, "支付成功");
        } else if (Msg.equals("-2")) {
            ToastUtil.show(this, "微信支付取消,请重新支付");
        }
    }


}
