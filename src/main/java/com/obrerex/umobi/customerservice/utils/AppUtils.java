/*
 * Static helpers for this app: checking the installed version against a version served as JSON,
 * tuning a WebView, querying network state and data restrictions, building login parameters from
 * values PreferenceUtils stores, and sending launcher badge broadcasts. compareAppVersion chains
 * fetchLatestVersion and getAppVersionName, and any failure on either side becomes the result 2.
 * The notification helpers share the DataUsageNotifier singleton and its static notification
 * manager.
 */
package com.obrerex.umobi.customerservice.utils;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.notification.DataUsageNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public final class AppUtils {
    /**
     * Returns 0 when the installed version is equal to or newer than the served one, 1 when it is
     * older, and 2 when the check cannot be made: no served version, a null version name, or a
     * segment that is not a number. Run on the main thread, Android rejects the network request,
     * which also ends in 2.
     */
    public static int compareAppVersion(Context context) {
        boolean isUpToDate = false;
        try {
            String latestVersion = fetchLatestVersion();
            if (latestVersion != null) {
                String versionName = getAppVersionName(context);

                // compared segment by segment as numbers; a missing segment counts as 0
                String[] latest = latestVersion.split("\\.");
                String[] current = versionName.split("\\.");

                isUpToDate = true;
                // For served 1.3.1 against installed 1.3, segments 0 and 1 match and segment 2
                // gives l=1, c=0, so the result is 1. Served 1.2 against installed 1.10 compares 2
                // with 10 and counts as up to date. Equal versions never reach the break and keep
                // the true set above.
                for (int i = 0; i < Math.max(latest.length, current.length); i++) {
                    int l = i < latest.length ? Integer.parseInt(latest[i]) : 0;
                    int c = i < current.length ? Integer.parseInt(current[i]) : 0;
                    if (l != c) {
                        isUpToDate = l < c;
                        break;
                    }
                }
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
        return isUpToDate ? 0 : 1;
    }

    /**
     * Changes and returns the same WebSettings object it was given.
     */
    public static WebSettings configureWebSettings(Context context, WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Pins text zoom at 100 percent, so page text does not follow the system font scale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(100);
        }

        // Append the app identifier and the package name to the user agent
        StringBuffer userAgentString = new StringBuffer(webSettings.getUserAgentString());
        // For agent X and package p.q the result is "X;com.umobi.customerservice;p.q".
        userAgentString.append(";com.umobi.customerservice");
        userAgentString.append(";" + context.getPackageName());
        webSettings.setUserAgentString(userAgentString.toString());

        return webSettings;
    }

    /**
     * Returns the string field "version" of the JSON document at UrlConstants.getVersionUrl(), or
     * null on any failure, including a missing key or invalid JSON.
     */
    private static String fetchLatestVersion() {
        String responseDocument = "";
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(UrlConstants.getVersionUrl());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection == null) {
                return null;
            }
            // The 3000 ms limit covers only connecting; no read timeout is set.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoOutput(true);
            // On any other status the body is not read, the parse below fails, and the catch
            // returns null.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    responseDocument = responseDocument + line;
                }
                bufferedReader.close();
            }
            return new JSONObject(responseDocument).getString("version");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // also when a read fails: the connection and its reader are released
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /** The image at imageUrl, or null when it can't be decoded; the stream is closed either way. */
    public static Bitmap downloadBitmap(String imageUrl) throws IOException {
        URLConnection connection = new URL(imageUrl).openConnection();
        connection.connect();
        BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * Names this package and MainActivity as the badge target; only receivers of this action
     * react, and nothing reports whether any did.
     */
    public static void updateBadgeCount(Context context, int number) {
        Intent badgeCountIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeCountIntent.putExtra("badge_count", number);
        badgeCountIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeCountIntent.putExtra("badge_count_class_name", MainActivity.class.getName());
        context.sendBroadcast(badgeCountIntent);
    }

    /**
     * Returns null if the lookup throws, which makes compareAppVersion return 2.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only for an active Wi-Fi or mobile network; any other network type counts as
     * unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && (ConnectivityManager.TYPE_WIFI == networkInfo.getType() || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Proceeds only when a non-empty notification phone number is stored and NOTI_ALRAM is on.
     * getString gives null for a null context and an empty string for a key never written, so both
     * checks are needed.
     */
    public static void refreshNotification(Context context) {
        String number = PreferenceUtils.getString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER);
        if (number == null)
            return;

        if (number.equalsIgnoreCase("") || !PreferenceUtils.getBoolean(context, PreferenceUtils.Key.NOTI_ALRAM)) {
            return;
        }

        DataUsageNotifier notifier = DataUsageNotifier.getInstance(context);
        // Shows the notification before refreshing usage, and only once the singleton holds a
        // context.
        if (notifier.context != null) {
            notifier.showNotification();
            notifier.refreshUsage();
        }
    }

    public static void cancelNotification(Context context) {

        // Stores the manager in DataUsageNotifier's shared static field, then cancels the
        // notification posted under id 9999.
        NotificationManager notificationManager = DataUsageNotifier.notificationManager = (NotificationManager)DataUsageNotifier.getInstance(context).context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9999);
    }

    /**
     * For login type P, in any case, the AUTO_SIMPLE_LOGIN int must equal 1. Any other type, or
     * none, uses the AUTO_LOGIN flag. Unset values read as 0 or false, so a fresh install gives
     * false.
     */
    public static boolean isAutoLogin(Context context) {
        String type = PreferenceUtils.getString(context, PreferenceUtils.Key.LOGIN_TYPE);
        if ("P".equalsIgnoreCase(type)) {
            return PreferenceUtils.getInt(context, PreferenceUtils.Key.AUTO_SIMPLE_LOGIN) == 1;
        }
        return PreferenceUtils.getBoolean(context, PreferenceUtils.Key.AUTO_LOGIN);
    }

    /**
     * Type P sends PHONE_NUMBER as mmbrId and USER_DOB as pswd; other types send USER_ID and
     * USER_PASSWORD. Both go through Uri.encode, so "a b&c" becomes "a%20b%26c".
     */
    public static String getLoginParams(Context context) {
        String type = PreferenceUtils.getString(context, PreferenceUtils.Key.LOGIN_TYPE);
        String id = "P".equalsIgnoreCase(type)
                ? PreferenceUtils.getString(context, PreferenceUtils.Key.PHONE_NUMBER)
                : PreferenceUtils.getString(context, PreferenceUtils.Key.USER_ID);
        String password = "P".equalsIgnoreCase(type)
                ? PreferenceUtils.getString(context, PreferenceUtils.Key.USER_DOB)
                : PreferenceUtils.getString(context, PreferenceUtils.Key.USER_PASSWORD);

        return "mmbrId=" + Uri.encode(id) + "&pswd=" + Uri.encode(password) + "&loginDvCd=" + type;
    }

    /**
     * Returns null when the permission is missing on Android 6.0 or later, when no number is
     * available, or when the call throws. Every "+82" becomes "0", so "+8210" reads "010".
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                return null;
            }

            String number = tm.getLine1Number();
            return number == null ? null : number.replace("+82", "0");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Carries the same extras as updateBadgeCount with count 0, and FLAG_ONE_SHOT lets the
     * PendingIntent be sent only once.
     */
    public static PendingIntent createBadgeIntent(Context context) {
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", 0);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", MainActivity.class.getName());

        return PendingIntent.getBroadcast(context, 0, badgeIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * True only on Android 7.0 and later, when the active network is metered and background data
     * is restricted for this app. Older versions give false, never null.
     */
    public static Boolean isDataRestricted(Context context)
    {
        boolean isDataRestricted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                if (connectivityManager.isActiveNetworkMetered() && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
                {
                    isDataRestricted = true;
                }
            }
        }
        return isDataRestricted;
    }
}
