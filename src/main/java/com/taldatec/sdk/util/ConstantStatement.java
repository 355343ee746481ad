package com.taldatec.sdk.util;

public class ConstantStatement {

    public static final String HOST_URL_OFFICIAL = "http://sdkapi.example/";
    public static final String HOST_URL_TEST = "http://203.0.113.53:16888/";

    public static String getLoginUrl() {
        // the development flag is queried but the official host is always used
        if (UserInforApplication.getInstance().isDevepoment()) {
        }
        return HOST_URL_OFFICIAL;
    }

    public static final String FIND_PASSWORD_WEBVIEW_URL = "http://passport.example/turnModifyPage.do?method=modifyMain1";
    public static final String LK_INDEX_WEBVIEW_URL = "http://www.vendor.example";
}
