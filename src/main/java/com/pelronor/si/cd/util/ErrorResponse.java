/*
 * Maps a RequestException to the JSON error text described below, choosing the code by subtype.
 * NoNetworkException gives "101", RequestTimeoutException gives "102", and any other
 * RequestException gives "103", each with its own Chinese message. For example, a timeout yields
 * {"code":"102","message":...}.
 */
package com.pelronor.si.cd.util;

import com.pelronor.si.cd.net.NoNetworkException;
import com.pelronor.si.cd.net.RequestException;
import com.pelronor.si.cd.net.RequestTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web页面通信接口标准定制
 * <p>
 * 错误消息的结构应符合如下格式：
 * <ul>
 * <li> { </li>
 * <li> 	"code": "xxx" </li>
 * <li> 	"message": "yyyy" </li>
 * <li> }</li>
 * </ul>
 */
public class ErrorResponse {

    public final static String KEY_CODE = "code";
    public final static String KEY_MESSAGE = "message";

    public static String buildErrorJson(RequestException error) {
        JSONObject errJson = new JSONObject();
        String code, message;
        // Checked in this order, so the first matching instanceof decides the code.
        if (error instanceof NoNetworkException) {
            code = "101";
            message = "无网络连接";
        } else if (error instanceof RequestTimeoutException) {
            code = "102";
            message = "网络连接超时";
        } else {
            code = "103";
            message = "服务器出错";
        }
        try {
            errJson.put(KEY_CODE, code);
            errJson.put(KEY_MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return errJson.toString();
    }
}
