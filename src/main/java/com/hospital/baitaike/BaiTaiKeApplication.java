/*
 * Application subclass that keeps a static handle to the running instance, together with a shared
 * location service, the chosen check-service data and a total price string, so that activities can
 * read and write them. onCreate sets release mode, publishes the instance, then registers the app
 * with the WeChat SDK.
 */
package com.hospital.baitaike;

import com.hospital.baitaike.bean.CheckServiceBean;
import com.hospital.baitaike.service.LocService;
import com.obnovio.sdk.ObnoVioApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaiTaiKeApplication extends ObnoVioApplication {

    public static BaiTaiKeApplication instance = null;
    /**
     * MainActivity.initBaiDu creates and assigns this, so it stays null until that runs.
     */
    public LocService locService;

    public CheckServiceBean.DataBean checkBean;
    public String totalPrice;

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public CheckServiceBean.DataBean getCheckBean() {
        return checkBean;
    }

    public static BaiTaiKeApplication getInstance() {
        return instance;
    }

    public void setCheckBean(CheckServiceBean.DataBean checkBean) {
        this.checkBean = checkBean;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //上线修改
        setRelease(true);
        // This is assigned after super.onCreate, so getInstance returns null before this point.
        instance = this;

        //微信
        initWx();
    }

    private void initWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(
                BaiTaiKeApplication.this, "YOUR_WX_APP_ID", false);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");
    }
}
