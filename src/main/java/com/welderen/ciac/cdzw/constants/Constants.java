/*
 * Groups app-wide constants: request status codes, runtime permission request codes, activity
 * request and result codes, location message codes, a handler tag, and shared-preference names
 * with their keys in nested classes. The nested classes only group related values and hold no
 * state; lastChickID is the one mutable static field.
 */
package com.welderen.ciac.cdzw.constants;

public class Constants {

    /**
     * 访问成功
     */
    public static final int SUCCESS = 0x0001;
    /**
     * 访问失败
     */
    public final static int FAIL = 0x0002;
    /**
     * 无效的
     */
    public final static int INVALID = 0x0003;
    /**
     * 有效的
     */
    public final static int VALID = 0x0004;

    /**
     * 记录点击对象
     */
    public static int lastChickID;

    /**
     * 发送短信请求码
     */
    public static final int PERMISSIONSREQUESTCODE_SEND_SMS = 2001;

    //拨打电话
    public static final int PERMISSIONSREQUESTCODE_CALL_PHONE = 2010;

    /**
     * 获取定位
     */
    public static final int PERMISSIONSREQUESTCODE_ACCESS_FINE_LOCATION = 2011;

    public static class Intent {
        /**
         * 公用的REQUESTCODE
         */
        public static final int REQUESTCODE = 1;
        /**
         * REQUESTCODELOGIN
         */
        public static final int REQUESTCODE_LOGIN = 2;

        /**
         * 公用的RESULTCODE
         */
        public static final int RESULTCODE = 11;
        /**
         * 公用的RESULTCODELOGIN
         */
        public static final int RESULTCODE_LOGIN = 22;
    }

    public static class Location {
        /**
         * Three distinct codes, 0 to 2, for location results.
         */
        public static final int LOCATION_RESULT = 0, LOCATION_SUCCESS = 1,
                LOCATION_FAILE = 2;
    }

    public static class Handler_Tag {
        public static final String JAVASCRIPT_CALLBACK = "tag_javascript_callback";
    }

    public static class Toggle {
        /**
         * NAME groups the setting keys that follow, using the same name-plus-keys layout as City.
         */
        public static final String NAME = "set_toggle",
                IS_WIFI_CACHE = "wifi_cache",
                IS_LOAD_PIC = "load_pic",
                IS_OPEN_PUSH = "open_push";
    }

    /**
     * MyApplication passes NAME and CITY_ENTITY to SPUtils to store and read the saved city as
     * JSON.
     */
    public static class City {
        public static final String NAME = "city",
                CITY_ENTITY = "city_entity";
    }

    /**
     * NAME plus one key, following the same layout as City.
     */
    public static class Process {
        public static final String NAME = "process",
                IS_OPEN = "is_open";
    }


}
