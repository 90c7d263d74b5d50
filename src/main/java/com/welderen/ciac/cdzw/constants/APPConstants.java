/*
 * Constants for WeChat and QQ login: the app ids passed to the SDKs in MyApplication and the
 * WeChat OAuth token and user-info endpoint addresses.
 */
package com.welderen.ciac.cdzw.constants;

public class APPConstants {
    public static final String APP_ID_WX = "YOUR_WX_APP_ID";

    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";

    //获取第一步的code后，请求以下链接获取access_token
    public static final String GET_APP_TOKEN_WX = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    /**
     * Same address as GET_APP_TOKEN_WX.
     */
    public final static String ACTION_OAUTH = "https://api.weixin.qq.com/sns/oauth2/access_token?";

    //获取用户个人信息wx
    public final static String Get_UserInfo_WX = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

}
