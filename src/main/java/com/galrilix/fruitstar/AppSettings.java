/*
 * Holds app-wide constant strings and keeps no state. They are SharedPreferences key names for
 * checked products, login state, user id, nickname, avatar and the last logged-in user, plus the
 * WeChat app id used by AppRegisterReceiver, a push channel status key, a payment result key, a
 * first-launch flag and the web addresses of policy and notice pages.
 */
package com.galrilix.fruitstar;

/**
 * 【类功能说明】 存储全局变量
 */

public class AppSettings {
    /**
     * SharedPreferences保存勾选商品的键值
     */

    public static final String SP_CHECKBOX_PRODUCT_KEY = "CHECKBOX_PRODUCT_KEY";
    /**
     * SharedPreferences保存用户是否登录状态的键值
     */
    public static final String SP_USER_LOGIN_IN_KEY = "USER_LOGIN_IN";
    /**
     * SharedPreferences保存用户标识的键值
     */
    public static final String SP_USER_ID_KEY = "USER_ID";
    /**
     * SharedPreferences保存用户昵称的键值
     */
    public static final String SP_USER_NAME_KEY = "USER_NAME";

    /**
     * SharedPreferences保存用户头像的键值
     */
    public static final String SP_USER_HEAD_KEY = "USER_HEAD";

    /**
     * Named as a preference key like the SP_ constants above; the type of value stored under it is
     * not fixed here.
     */
    public static final String SP_SHOW_PROTOCOL_KEY = "SHOW_PROTOCOL";

    public static final String CUSTOMER_SERVICE_PHONE_KEY = "4000000000";

    //推送渠道状态
    public static final String SP_PUSH_CHANNEL_STATUS_KEY = "PUSH_CHANNEL_STATUS";
  /**
   * SharedPreferences保存上次登录用户的键值
   */
    public static final String SP_LAST_LOGIN_USER_KEY = "LAST_LOGIN_USER";
    //支付结果的键值
    public static final String ABC_BANK_PAY_RESULT = "ABC_BANK_PAY_RESULT";

    //微信AppId
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 是否第一次显示应用
     */
    public static final String FIRST_INFO_NAVIGATION = "firstIn";

     /**
      * The privacy policy has its own path. The agreement, SDK, account deletion and permission
      * pages below share one notice view and differ only in the id query value.
      */
     public static final String APP_PRIVACY_POLICY = "http://m.shop.example/Privacy";

     public static final String APP_USER_AGREEMENT = "http://m.shop.example/NoticeView/Notice?id=78";

     public static final String APP_USE_SDK = "http://m.shop.example/NoticeView/Notice?id=151";

    public static final String APP_USER_DELETE = "http://m.shop.example/NoticeView/Notice?id=149";

    public static final String APP_USE_PERMISSION = "http://m.shop.example/NoticeView/Notice?id=161";

}
