/*
 * Receives WeChat payment results through IWXAPI and passes them on over the default EventBus as a
 * String: "0" for success, "-2" for user cancel and "-1" for a general error. After posting, the
 * activity finishes. Other codes and non-payment responses leave it open.
 */
package com.hospital.baitaike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hospital.baitaike.R;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.SPUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private static final String TAG = "WXPayEntryActivity";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

        // The app id is read from SPUtils preferences under this key at creation time.
        api = WXAPIFactory.createWXAPI(this, SPUtils.getString(this, "YOUR_WECHAT_APP_ID", "") ,false);
		
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // Unlike WXEntryActivity, a new intent does not finish this activity by itself; only a
        // matched payment result in onResp does.
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e(TAG,"onResp: "+resp.getType());
        LogUtils. e(TAG,resp.errStr + resp.openId + resp.transaction + resp.getType() + resp.errCode);

		// 微信支付结果
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			
			// The posted strings match the numeric ErrCode values, so String subscribers can
			// compare them directly.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				EventBus.getDefault().post("-2");
				finish();
				break;
			case BaseResp.ErrCode.ERR_OK:
				EventBus.getDefault().post("0");
				finish();
				break;
			case BaseResp.ErrCode.ERR_COMM:
				EventBus.getDefault().post("-1");
				finish();
				break;
			}
		}
	}
}
