/*
 * Supplies the fixed HTTPS addresses of the customer-service mobile site: login pages, main info,
 * the remaining-amount and mlogin endpoints, a widget login that returns to the settings page, and
 * the Android version check.
 */
package com.obrerex.umobi.customerservice.webview;

public final class UrlConstants {

    public static String getLoginUrl() {
        return "https://m.carrier.example/login.html";
    }

    public static String getLoginFormUrl() {
        return "https://m.carrier.example/mmbr/loginForm.mcc";
    }

    public static String getMainInfoUrl() {
        return "https://m.carrier.example/mypg/retrieveMainInfo.mcc";
    }

    public static String getReAmountUrl() {
        return "https://m.carrier.example/cmmn/reAmount.mccx";
    }

    public static String getMloginUrl() {
        return "https://m.carrier.example/mmbr/mlogin.mccx";
    }

    /**
     * A relative path, unlike the getters' full URLs; the widget login URL passes the same path as
     * nextUrl. It is public and not final, so it can be reassigned at runtime.
     */
    public static String settingPath = "/cmmn/setting.mcc";

    public static String getWidgetLoginUrl() {
        return "https://m.carrier.example/mmbr/loginFormForWidget.mcc?nextUrl=/cmmn/setting.mcc";
    }

    public static String getVersionUrl() {
        return "https://m.carrier.example/cmmn/version.mccx?os=Android";
    }

    /**
     * The host root with no trailing slash; every other URL here starts with it.
     */
    public static String getBaseUrl() {
        return "https://m.carrier.example";
    }

}
