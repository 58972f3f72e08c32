/*
 * Defines the base hosts for several backend services and builds each endpoint URL by appending a
 * path to one of them. The bases are plain mutable static fields, so the static block can swap
 * them for test hosts when Control.isRelease is false. The endpoint constants are not compile-time
 * constants, because their bases are not final. They are concatenated once, when the class is
 * initialized, so a base changed after that does not reach any endpoint.
 */
package com.obnovio.sdk.net;

import com.obnovio.sdk.utils.Control;

/**
 * All members are static, and the only logic here is the release/test switch in the static
 * initializer.
 */
public class Urls {

    //胎音shop接口
    public static String URL_CLOUDRENT = "https://shop.prod.example/wtxApi";
    /**
     * URL_NEW_ASk is the base for most endpoints below, including login, messaging, service and
     * record paths; in non-release builds it and URL_HOSPITAL point to the same test host.
     */
    public static String URL_NEW_ASk = "https://api.prod.example/BabyheartServer";
    //有关SDK 支持服务是否开启及打开关闭等接口
    public static String SDK_URL = "https://sdk.prod.example";
    //胎音shop接口
    public static String URL_SHOPAPI = "https://shop.prod.example";
    public static String URL_HOSPITAL = "https://app.prod.example/BabyheartServer";
    /**
     * PHP is the base only for AiReport and the three account-cancellation endpoints.
     */
    public static String PHP = "https://service.prod.example";

    static {
        // Control.isRelease keeps the production hosts above; otherwise every base is swapped for a
        // test host. This block must stay above the endpoint constants. Static initializers run in
        // textual order, so each constant below is built from whichever base is in place here.
        if (Control.isRelease) {

        } else {
            // The test shop base keeps plain http and port 8095, and SDK_URL below uses the same
            // host on port 8092.
            URL_SHOPAPI = "http://shop.test.example:8095";
            URL_HOSPITAL = "http://api.test.example/BabyheartServer";
            URL_NEW_ASk = "http://api.test.example/BabyheartServer";
            // The test cloud-rent base uses a raw IP with the same port as the test shop host and
            // keeps the /wtxApi path of the production base.
            URL_CLOUDRENT = "http://203.0.113.10:8095/wtxApi";
            SDK_URL = "http://shop.test.example:8092";
            PHP = "http://service.test.example";
        }
    }

    //头部胎心wave图片
    public static final String MONITOR_IMAGE_URL = "https://media.prod.example/upload/tjsmsdk.jpg";



	/* 智慧医疗接口*/

    public static final String POST_UPLOADADVICEDATA = URL_NEW_ASk + "/btk/advice/uploadAdviceData";
    /**
     * These advice endpoints all sit under /btk/advice on URL_NEW_ASk, so they move together when
     * that base is swapped.
     */
    public static final String POST_UPLOADTAIYIN = URL_NEW_ASk + "/btk/advice/uploadTaiyin";
    public static final String GET_DOCTORREPLY = URL_NEW_ASk + "/btk/advice/doctorReply";
    public static final String GET_ADVICEINFOLIST = URL_NEW_ASk + "/btk/advice/adviceInfoList";
    public static final String GET_ADVICEINFODETAIL = URL_NEW_ASk + "/btk/advice/adviceInfoDetail";
	//获取咨询费用
	public static final String NEW_GET_ADVICECOST = URL_CLOUDRENT + "/service/adviceCost";

	/**
	 * BIND_MOBILE is the only endpoint here built on SDK_URL.
	 */
	public static final String BIND_MOBILE = SDK_URL + "/api/zy/user/getUserByJiuzhenNum";



    //智慧医院相关接口 start

    //查询当前服务是否开启
    public static final String NEW_GET_ISONLINESERVICE = URL_SHOPAPI + "/shop/service/isOnlineService";

    /**
     * Paths that end in a slash, like this one, LOCATION_TAG_URL, POST_ASK_DOCTOR,
     * MESSAGEPLATFORM2 and RESET_PASSWORD, let a value be appended directly as a path segment.
     */
    public static final String ASK_DOC_LOAD_INFO = URL_NEW_ASk + "/btk/user/getLinkMobile/";
    public static final String SN_FUWEI = URL_NEW_ASk + "/btk/advice/findSNAndFuWei";
    public static final String LOCATION_TAG_URL = URL_NEW_ASk + "/btk/service/getInside/";
    public static final String NEW_ASK_DOC = URL_NEW_ASk + "/btk/advice/askDoctor";

    //判断用户是否可以咨询
    public static final String CAN_ASK_URL = URL_NEW_ASk + "/btk/canAsk";

    /**
     * Unlike its neighbours, this path has no /btk prefix.
     */
    public static final String POST_ASK_DOCTOR = URL_NEW_ASk + "/user/askdoctor/";

    //医院是否开通AI咨询
    public static final String AI_ASK_URL = URL_NEW_ASk + "/btk/isOpenAiHospital";
    /**
     * AiReport keeps its mixed-case name and a trailing slash for an appended segment.
     */
    public static final String AiReport = PHP + "/AiReport/";
    // 登录相关
    //登录
    public static final String LOGIN = URL_NEW_ASk + "/btk/login/token";
    public static final String USER_INFO = URL_NEW_ASk + "/btk/getUserinfo";
    //发送短信
    public static final String MESSAGEPLATFORM2_REGIST = URL_NEW_ASk+ "/btk/sendMessage";
    //手机短信登录
    public static final String PHONE_LOGIN = URL_NEW_ASk+ "/btk/appLoginSms";
    //消息列表
    public static final String MESSAGEPLATFORM2= URL_NEW_ASk+ "/btk/messageplatform/newchange/";
    //更新消息标记
    public static final String MESSAGEPLATFORMUPDATEFLAG= URL_NEW_ASk+ "/btk/messageplatform/updateFlag/";
    public static final String RESET_PASSWORD = URL_NEW_ASk + "/btk/repass/";
    public static final String REGISTER = URL_NEW_ASk + "/btk/register";



    public static final String checkOpenService = URL_NEW_ASk + "/btk/checkOpenService";
    public static final String GET_SERVICE_DETAIL = URL_NEW_ASk + "/btk/serviceDetail";
    public static final String NEW_GET_CONTINUEPAY = URL_NEW_ASk + "/btk/payService";
    public static final String SERVICE_SETTLE = URL_NEW_ASk + "/btk/serviceSettle";
    public static final String MESSAGEPLATFORM2_identityCheck = URL_NEW_ASk + "/btk/identityCheck";

    /**
     * Account cancellation goes to the PHP base rather than URL_NEW_ASk, so its host follows the
     * PHP switch in the static block.
     */
    public static final String ACCOUNT_CANCELLATION_JUDGE = PHP + "/account_cancellation_judge";
    public static final String ACCOUNT_CANCELLATION = PHP + "/account_cancellation";
    //获取用户是否注销
    public static final String APP_USER_IS_CANCELLATION = PHP + "/app_user_is_cancellation";


    // 智慧医院相关接口 end



    //删除云端监测记录
    public static final String DEL_CLOUD_RECORD = URL_NEW_ASk + "/btk/deljiance";
    //设置预警已读
    public static final String WARN = URL_NEW_ASk + "/btk/adviceWarningIsRead";

}
