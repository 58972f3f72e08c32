/*
 * Receives callbacks from the WeChat OpenSDK after the app shares or launches a mini program.
 * onCreate and onNewIntent hand the incoming intent to IWXAPI, which calls onResp with the result.
 * Share outcomes become short toasts and the activity closes. Mini-program responses are read but
 * leave it open.
 */
package com.hospital.baitaike.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.hospital.baitaike.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    
    private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享
    
    private Context mContext;
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.entry);

        try {
            // The false argument turns off signature checking in createWXAPI.
            api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID",false);

            // handleIntent returns false when the intent carries no SDK response, and the activity
            // then closes at once; an exception here is only printed and leaves the activity open.
            if (!api.handleIntent(getIntent(), this)){
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unlike onCreate, this path finishes the activity whether or not handleIntent recognised
        // the intent.
        api.handleIntent(intent, this);
        finish();
    }
    
    @Override
    public void initHandler() {
        
        
    }

    @Override
    public void setMyContentView() {
    }

    @Override
    public void initData() {
        
        
    }
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        // Mini-program launch results skip the switch below and do not finish the activity.
        if(type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){//小程序
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =launchMiniProResp.extMsg;
        }else{
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:

                    // A success toast appears only when the response type equals
                    // RETURN_MSG_TYPE_SHARE (2); other successful responses close silently.
                    if (type == RETURN_MSG_TYPE_SHARE) {
                        ToastUtil.showToast(mContext, "微信分享成功", Toast.LENGTH_SHORT);
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                    ToastUtil.showToast(mContext, "取消了微信分享", Toast.LENGTH_SHORT);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtil.showToast(mContext, "用户拒绝授权", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            // Reached for every non-mini-program response, including error codes not listed above.
            finish();
        }

    }
}
