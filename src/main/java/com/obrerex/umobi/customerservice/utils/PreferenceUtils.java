/*
 * Reads and writes single values in the app's default SharedPreferences, using each Key constant's
 * name as the stored key, and resets the login, notification and widget-style entries in one
 * batch. Writes use commit(), so the value is persisted when the call returns. With a null
 * context, each method does nothing or returns null, false or 0.
 */
package com.obrerex.umobi.customerservice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtils {

    /**
     * Values are stored under the constant's name, not its position, so reordering constants is
     * harmless, but renaming one leaves its old value unreadable.
     */
    public enum Key {
        USER_ID,
        USER_PASSWORD,
        AUTO_LOGIN,
        NOTI_ALRAM,
        NOTI_ALRAM_PHONE_NUMBER,
        NOTI_ANSER_ALRAM,
        WIDGET_UPDATE_INTERVAL,
        PUSH_NEW_REGID,
        PUSH_OLD_REGID,
        POPUP_DATE,
        LOGIN_TYPE,
        PHONE_NUMBER,
        USER_DOB,
        AUTO_SIMPLE_LOGIN,
        APP_FIRST_RUN,
        MAIN_URL,
        CTN,
        WEB_FIRST_RUN,
        INTRO_VIEW,
        WIDGET_1_1_STYLE,
        WIDGET_2_1_STYLE,
        WIDGET_3_1_STYLE,
        WIDGET_4_1_STYLE
    }

    /**
     * Each put method opens its own editor and commits one key. The value must later be read with
     * the getter of the same type.
     */
    public static void putString(Context context, Key key, String data) {
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key.toString(), data);
            editor.commit();
        }
    }

    public static void putInt(Context context, Key key, int data) {
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key.toString(), data);
            editor.commit();
        }
    }

    public static void putBoolean(Context context, Key key, boolean data) {
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key.toString(), data);
            editor.commit();
        }
    }

    /**
     * A key never written reads as an empty string, so null means only a null context or no
     * preferences object; refreshNotification tests for both.
     */
    public static String getString(Context context, Key key) {
        String string = null;
        if (context == null)
            return string;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            string = preferences.getString(key.toString(), "");
        }

        return string;
    }

    /**
     * A key never written reads as false.
     */
    public static boolean getBoolean(Context context, Key key) {
        boolean isReturn = false;
        if (context == null)
            return isReturn;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            isReturn = preferences.getBoolean(key.toString(), false);
        }

        return isReturn;
    }

    /**
     * A key never written reads as 0, which isAutoLogin treats as off.
     */
    public static int getInt(Context context, Key key) {
        int isReturn = 0;
        if (context == null)
            return isReturn;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            isReturn = preferences.getInt(key.toString(), 0);
        }

        return isReturn;
    }

    /**
     * Resets credentials, auto-login flags, notification settings and the four widget styles in
     * one editor written by a single commit. LOGIN_TYPE, the push ids, MAIN_URL, the first-run
     * flags and the other keys keep their values.
     */
    public static void clearPreferences(Context context) {
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Key.USER_ID.toString(), "");
            editor.putString(Key.USER_PASSWORD.toString(), "");

            editor.putString(Key.PHONE_NUMBER.toString(), "");
            editor.putString(Key.USER_DOB.toString(), "");
            editor.putBoolean(Key.AUTO_LOGIN.toString(), false);
            editor.putInt(Key.AUTO_SIMPLE_LOGIN.toString(), 0);

            editor.putBoolean(Key.NOTI_ALRAM.toString(), false);
            editor.putString(Key.NOTI_ALRAM_PHONE_NUMBER.toString(), "");

            editor.putBoolean(Key.NOTI_ANSER_ALRAM.toString(), false);
            editor.putString(Key.NOTI_ALRAM_PHONE_NUMBER.toString(), "");

            editor.putString(Key.WIDGET_1_1_STYLE.toString(), "");
            editor.putString(Key.WIDGET_2_1_STYLE.toString(), "");
            editor.putString(Key.WIDGET_3_1_STYLE.toString(), "");
            editor.putString(Key.WIDGET_4_1_STYLE.toString(), "");

            editor.commit();
        }
    }
}
