/*
 * Exposes @JavascriptInterface methods that page script uses to read and write app preferences,
 * toggle usage and answer notifications, schedule the widget refresh alarm, open external links
 * and restart the app. Most members are thin wrappers over PreferenceUtils, and booleans go to the
 * page as 1 or 0. The credential setters reset stored preferences and cancel the notification
 * before saving a changed login. The password getter answers only while the host activity's
 * current page passes MainActivity.isBaseUrl. The methods that cast the context need a
 * MainActivity.
 */
package com.obrerex.umobi.customerservice.webview;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.notification.DataUsageNotifier;
import com.obrerex.umobi.customerservice.utils.AppUtils;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.widget.BaseCustomerServiceWidget;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹과 브릿지 역할을 하는 클래스
 *
 */
public final class JsBridge {
    private Context context = null;

    // 생성자
    public JsBridge(Context context){
        this.context = context;
    }

    // 저장된 데이터와 변경된 값이 다른지 확인
    private boolean isValueChanged(String chkStr, PreferenceUtils.Key key) {
        // Calls equals on the incoming value, so that value must be non-null; a differing stored
        // value, including a missing one, counts as changed.
        return !chkStr.equals(PreferenceUtils.getString(context, key));
    }

    @JavascriptInterface
    public final void setFirstRun(int value){
        PreferenceUtils.putInt( context, PreferenceUtils.Key.WEB_FIRST_RUN, value );
    }

    @JavascriptInterface
    public final int getFirstRun(){
        return PreferenceUtils.getInt( context, PreferenceUtils.Key.WEB_FIRST_RUN );
    }

    @JavascriptInterface
    public final int getAutoLoginEnabled(){
        // The page gets 1 or 0, and setAutoLoginEnabled maps any nonzero value back to true.
        if(PreferenceUtils.getBoolean( context, PreferenceUtils.Key.AUTO_LOGIN ) ){
            return 1;
        }else{
            return 0;
        }
    }

    @JavascriptInterface
    public final void setAutoLoginEnabled(int value){
        PreferenceUtils.putBoolean( context, PreferenceUtils.Key.AUTO_LOGIN, value != 0);
    }

    @JavascriptInterface
    public final int getSimpleAutoLoginEnabled(){
        return PreferenceUtils.getInt( context, PreferenceUtils.Key.AUTO_SIMPLE_LOGIN );
    }

    @JavascriptInterface
    public final void setSimpleAutoLoginEnabled(int value){
        PreferenceUtils.putInt( context, PreferenceUtils.Key.AUTO_SIMPLE_LOGIN, value );
    }
    @JavascriptInterface
    public final String getUserId(){
        return PreferenceUtils.getString( context, PreferenceUtils.Key.USER_ID );
    }

    @JavascriptInterface
    public final String getUserPassword(){
        // The web view may show any site: only the carrier's own pages get the password or birth date.
        String pageUrl = ((MainActivity) context).pageUrl;
        if (pageUrl == null || !MainActivity.isBaseUrl(pageUrl)) {
            return null;
        }
        // For login type P, compared without case, the stored birth date goes back in place of the
        // password; this matches the pair setSimpleLoginInfo saves.
        if ("P".equalsIgnoreCase(getLoginType())) {
            return PreferenceUtils.getString( context, PreferenceUtils.Key.USER_DOB );
        }else {
            return PreferenceUtils.getString( context, PreferenceUtils.Key.USER_PASSWORD );
        }
    }

    @JavascriptInterface
    public final String getPhoneNo(){
        return PreferenceUtils.getString( context, PreferenceUtils.Key.PHONE_NUMBER );
    }

    @JavascriptInterface
    public final String getPopupDate(){
        return PreferenceUtils.getString( context, PreferenceUtils.Key.POPUP_DATE );
    }

    @JavascriptInterface
    public final void setPopupDate( String value  ){
        PreferenceUtils.putString( context, PreferenceUtils.Key.POPUP_DATE, value );
    }

    @JavascriptInterface
    public final void setPhoneNo( String value  ){
        PreferenceUtils.putString( context, PreferenceUtils.Key.PHONE_NUMBER, value );
    }

    @JavascriptInterface
    public final int isPermissionGranted() {
        // Below Android M permissions are granted at install time, so 1 is returned without a
        // check; from M on the result follows the runtime READ_PHONE_STATE grant.
        if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            return 0;
        } else {
            return 1;
        }
    }

    @JavascriptInterface
    public final String getLoginType(){
        return PreferenceUtils.getString( context, PreferenceUtils.Key.LOGIN_TYPE );
    }

    @JavascriptInterface
    public final void setLoginType( String value  ){
        PreferenceUtils.putString( context, PreferenceUtils.Key.LOGIN_TYPE, value );
    }

    @JavascriptInterface
    public final String getCTN() {
        return AppUtils.getPhoneNumber(context);
    }

    @JavascriptInterface
    public final int getWidgetUpdateInterval() {
        return PreferenceUtils.getInt(context, PreferenceUtils.Key.WIDGET_UPDATE_INTERVAL);
    }

    @JavascriptInterface
    public final void setWidgetUpdateInterval( int interval ){
        PreferenceUtils.putInt( context, PreferenceUtils.Key.WIDGET_UPDATE_INTERVAL, interval );
        // 지정된 interval에 맞춰 사용량 정보 새로고침
        Intent updateForceIntent = new Intent( "com.obrerex.umobi.customerservice.widget.action.update.force" );
        // The same action and request code are used on every call, so this PendingIntent matches
        // earlier ones and a cancel or a new repeating alarm replaces the previous one.
        PendingIntent updateForcePendingIntent = PendingIntent.getBroadcast( context, 0, updateForceIntent, 0 );
        BaseCustomerServiceWidget.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // interval is an index into updateIntervals, not a duration, and must lie within that
        // array; a table entry of 0 turns automatic refresh off.
        long updateInterval = BaseCustomerServiceWidget.updateIntervals[interval];
        // The first refresh fires one full interval from now on the elapsed-realtime clock, which
        // ignores wall-clock changes. For example, an entry of 3600000 fires about an hour from
        // now and roughly hourly after that.
        long triggerTime = SystemClock.elapsedRealtime() + updateInterval;
        if( 0 == updateInterval ){
            BaseCustomerServiceWidget.alarmManager.cancel( updateForcePendingIntent );
        } else {
            // The inexact alarm lets the system batch delivery, and the WAKEUP type wakes the
            // device to deliver it.
            BaseCustomerServiceWidget.alarmManager.setInexactRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, updateInterval, updateForcePendingIntent );
        }
    }

    @JavascriptInterface
    public final boolean getAnserNotiEnabled(){
        return PreferenceUtils.getBoolean( context, PreferenceUtils.Key.NOTI_ANSER_ALRAM );
    }

    @JavascriptInterface
    public final void setAnserNotiEnabled(int value){
        PreferenceUtils.putBoolean( context, PreferenceUtils.Key.NOTI_ANSER_ALRAM, value != 0);
    }

    @JavascriptInterface
    public final int getUsageNotiEnabled(){
        if(PreferenceUtils.getBoolean( context, PreferenceUtils.Key.NOTI_ALRAM ) ){
            return 1;
        }else{
            return 0;
        }
    }

    @JavascriptInterface
    public final void setUsageNotiEnabled(int value){
        boolean activation = false;
        if(value != 0){
            PreferenceUtils.putBoolean( context, PreferenceUtils.Key.NOTI_ALRAM, true);
            activation = true;
        }else{
            PreferenceUtils.putBoolean( context, PreferenceUtils.Key.NOTI_ALRAM, false);
            activation = false;
        }

        // A nonzero value stores true and rebuilds the notification; zero stores false and removes
        // it.
        if(activation){
            AppUtils.refreshNotification( context );
        }else{
            AppUtils.cancelNotification( context );
        }
    }

    @JavascriptInterface
    public final String getUsageNotiKey(){
        return PreferenceUtils.getString( context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER );
    }

    @JavascriptInterface
    public final void setUsageNotiKey(String key){
        // Nothing happens when the key equals the stored one. A null key differs from it, is
        // stored, and then cancels the notification through the branch below.
        if(!getUsageNotiKey().equals(key)){
            PreferenceUtils.putString( context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, key);
            // Sent explicitly to the 1x1 widget class with the force-update action, so the widget
            // refreshes for the new number.
            Intent updateForceIntent = new Intent(context, CustomerServiceWidget1x1.class);
            updateForceIntent.setAction("com.obrerex.umobi.customerservice.widget.action.update.force");
            context.sendBroadcast(updateForceIntent);
            // A null or empty key removes the notification; any other key rebuilds it.
            if(key != null && !key.equals("")){
                AppUtils.refreshNotification( context );
            }else{
                AppUtils.cancelNotification( context );
            }
        }
    }

    @JavascriptInterface
    public final void saveUserInfo(String cridentialJson) {
        try {
            // ID, PW 값 저장
            JSONObject jsonObject = new JSONObject(cridentialJson);
            // optString turns a missing field into an empty string, which counts as changed unless
            // an empty value is already stored.
            String userId = jsonObject.optString("user_id");
            String userPassword = jsonObject.optString("user_password");

            // 전달된 값의 유효성 확인
            if(userId != null) {
                boolean isUserIdChanged = isValueChanged(userId, PreferenceUtils.Key.USER_ID);
                boolean isUserPassWordChanged = isValueChanged(userPassword, PreferenceUtils.Key.USER_PASSWORD);

                // A change in either field calls clearPreferences and cancels the notification
                // before the new ID and password are written. For example, the same ID with a new
                // password still triggers the reset; identical credentials leave everything
                // untouched.
                if (isUserIdChanged || isUserPassWordChanged) {
                    PreferenceUtils.clearPreferences(context); // 기존 값 초기화
                    AppUtils.cancelNotification(context);
                    PreferenceUtils.putString(context, PreferenceUtils.Key.USER_ID, jsonObject.optString("user_id"));
                    PreferenceUtils.putString(context, PreferenceUtils.Key.USER_PASSWORD, jsonObject.optString("user_password"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final void setSimpleLoginInfo(String cridentialJson) {
        try {
            // Phone, DOB 값 저장
            JSONObject jsonObject = new JSONObject(cridentialJson);
            String userPhoneNo = jsonObject.optString("user_phone");
            String userPhoneDob = jsonObject.optString("user_dob");

            // 전달된 값의 유효성 확인
            if(userPhoneNo != null) {
                boolean isPhoneNoChanged = isValueChanged(userPhoneNo, PreferenceUtils.Key.PHONE_NUMBER);
                boolean isPhoneDobChanged = isValueChanged(userPhoneDob, PreferenceUtils.Key.USER_DOB);

                // Same reset rule as saveUserInfo, applied to the phone number and birth date
                // pair.
                if (isPhoneNoChanged || isPhoneDobChanged) {
                    PreferenceUtils.clearPreferences(context); // 기존 값 초기화
                    AppUtils.cancelNotification(context);
                    PreferenceUtils.putString(context, PreferenceUtils.Key.PHONE_NUMBER, jsonObject.optString("user_phone"));
                    PreferenceUtils.putString(context, PreferenceUtils.Key.USER_DOB, jsonObject.optString("user_dob"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public final String getRegIDAnd() {
        // Returns the current push ID and the previously reported one joined by ^CARRIER^, then
        // stores the current ID as the old one. For example, stored old A and new B give
        // B^CARRIER^A, and the next call gives B^CARRIER^B.
        String oldRegId = PreferenceUtils.getString(context, PreferenceUtils.Key.PUSH_OLD_REGID);
        String newRegId = PreferenceUtils.getString(context, PreferenceUtils.Key.PUSH_NEW_REGID);
        PreferenceUtils.putString(context, PreferenceUtils.Key.PUSH_OLD_REGID, newRegId);
        return newRegId + "^CARRIER^" + oldRegId;
    }

    @JavascriptInterface
    public final void openWeb(String webUrl) {
        // Hands the URL to whichever app handles ACTION_VIEW, leaving the web view on its current
        // page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        context.startActivity(intent);
    }

    @JavascriptInterface
    public final void log( String message) {
    }

    @JavascriptInterface
    public final void restartApp() {
        MainActivity activity = (MainActivity) context;
        // Web data is cleared and the restart flag set before finish(). CLEAR_TOP with NEW_TASK
        // then starts a fresh MainActivity in place of the closing one.
        activity.clearWebData();
        activity.isRestartApp = true;
        Intent i = new Intent(activity, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        activity.startActivity(i);
    }

    /*
     * 앱의 버전을 내려주는 함수
     */
    @JavascriptInterface
    public final String getAppVersion(){
        return AppUtils.getAppVersionName(context);
    }

    /*
     * 답변 알림을 표시한다
     */
    @JavascriptInterface
    public final void showAnserNotification(){
        DataUsageNotifier.showAnswerNotification( context );
    }
}
