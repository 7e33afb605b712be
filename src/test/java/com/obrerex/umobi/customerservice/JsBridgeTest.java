package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.JsBridge;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** The bridge as the web pages reach it: UmobiCustomerServiceApp on the main web view. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Rule
    public final Host.Carrier carrier = new Host.Carrier();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Notifications posted by the app are read back through this shadow by id or counted.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private MainActivity activity;
    private JsBridge bridge;

    @Before
    public void openMainWebView() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // Gets the activity past its 3 s start delay and the permission request before the bridge
        // is looked up.
        Host.passPermission(activity, true);
        bridge = (JsBridge) shadowOf((WebView) activity.findViewById(R.id.webview_main))
                .getJavascriptInterface("UmobiCustomerServiceApp");
    }

    @Test
    public void settersKeepTheirPreferences() {
        bridge.setFirstRun(1);
        bridge.setAutoLoginEnabled(1);
        bridge.setSimpleAutoLoginEnabled(1);
        bridge.setPopupDate("20261217");
        bridge.setPhoneNo("01012345678");
        bridge.setAnserNotiEnabled(1);
        assertEquals(1, bridge.getFirstRun());
        assertEquals(1, bridge.getAutoLoginEnabled());
        assertEquals(1, bridge.getSimpleAutoLoginEnabled());
        assertEquals("20261217", bridge.getPopupDate());
        assertEquals("01012345678", bridge.getPhoneNo());
        // This getter returns a boolean, unlike the int getters above.
        assertTrue(bridge.getAnserNotiEnabled());
        // The version the bridge reports, the same 1.0.0 that MainActivityTest treats as the app's
        // own.
        assertEquals("1.0.0", bridge.getAppVersion());
    }

    @Test
    public void onlyTheCarriersPagesGetThePassword() {
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_PASSWORD, "hong1234");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_DOB, "19800101");
        WebView webView = activity.findViewById(R.id.webview_main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calling onPageStarted makes the login page the current one; the bridge's password answer
        // depends on that page.
        client.onPageStarted(webView, UrlConstants.getLoginUrl(), null);
        assertEquals("hong1234", bridge.getUserPassword());
        // a simple login's password is the birth date
        bridge.setLoginType("P");
        // Login type "P" switches the answer to the stored birth date while the login page is
        // still current.
        assertEquals("19800101", bridge.getUserPassword());

        // Once a page off the carrier's login address starts, the answer is null even though a
        // password is stored.
        client.onPageStarted(webView, "https://shop.example/", null);
        assertNull(bridge.getUserPassword());
    }

    @Test
    public void changedCredentialsClearTheStoredValues() {
        bridge.saveUserInfo("{\"user_id\":\"hong\",\"user_password\":\"hong1234\"}");
        bridge.setUsageNotiEnabled(1);
        // Saving the same id and password again keeps the usage switch on, as the next assert
        // shows.
        bridge.saveUserInfo("{\"user_id\":\"hong\",\"user_password\":\"hong1234\"}");
        assertEquals(1, bridge.getUsageNotiEnabled());

        // A different id resets the usage switch to 0.
        bridge.saveUserInfo("{\"user_id\":\"kim\",\"user_password\":\"kim5678\"}");
        assertEquals("kim", bridge.getUserId());
        assertEquals(0, bridge.getUsageNotiEnabled());

        bridge.setUsageNotiEnabled(1);
        // Switching to a simple login stores the phone number, sets the id to an empty string and
        // again resets the usage switch.
        bridge.setSimpleLoginInfo("{\"user_phone\":\"01055556666\",\"user_dob\":\"19751231\"}");
        assertEquals("01055556666", bridge.getPhoneNo());
        assertEquals("", bridge.getUserId());
        assertEquals(0, bridge.getUsageNotiEnabled());
    }

    @Test
    public void widgetUpdateIntervalSetsAndCancelsTheAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Interval code 4 is read back unchanged and schedules a repeating alarm of 24 × 60 × 60 ×
        // 1000 = 86 400 000 ms, one day.
        bridge.setWidgetUpdateInterval(4);
        assertEquals(24 * 60 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertEquals(4, bridge.getWidgetUpdateInterval());
        // Code 0 cancels the alarm, so none is left scheduled.
        bridge.setWidgetUpdateInterval(0);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void usageNotificationFollowsTheSwitchAndTheKey() {
        bridge.setUsageNotiEnabled(1);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Counting the broadcasts first means the one sent when the key is set sits at index sent.
        int sent = broadcasts.size();
        bridge.setUsageNotiKey("01012345678");
        // The usage notification is looked up under id 9999 here and below.
        assertTrue(notifications.getNotification(9999) != null);
        // Setting the key also sends the forced-refresh action to the 1x1 widget.
        Intent force = broadcasts.get(sent);
        assertEquals(WidgetTest.FORCE, force.getAction());
        assertEquals(CustomerServiceWidget1x1.class.getName(), force.getComponent().getClassName());

        bridge.setUsageNotiEnabled(0);
        assertNull(notifications.getNotification(9999));
        bridge.setUsageNotiEnabled(1);
        assertTrue(notifications.getNotification(9999) != null);
        // An empty key removes the notification even though the switch is on.
        bridge.setUsageNotiKey("");
        assertNull(notifications.getNotification(9999));
    }

    @Test
    public void regIdRotates() {
        PreferenceUtils.putString(context, PreferenceUtils.Key.PUSH_OLD_REGID, "old");
        PreferenceUtils.putString(context, PreferenceUtils.Key.PUSH_NEW_REGID, "new");
        // The answer joins the new id, a marker and the old id with carets. The second call shows
        // that the first call replaced the old id with the new one.
        assertEquals("new^CARRIER^old", bridge.getRegIDAnd());
        assertEquals("new^CARRIER^new", bridge.getRegIDAnd());
    }

    @Test
    public void openWebAndRestart() {
        // An external link leaves the app as an ACTION_VIEW intent with the URL as its data.
        bridge.openWeb("https://shop.example/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/", view.getDataString());

        // restartApp finishes the activity, sets isRestartApp and starts MainActivity again.
        bridge.restartApp();
        assertTrue(activity.isFinishing());
        assertTrue(activity.isRestartApp);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answerNotificationOnlyWhenEnabled() {
        int before = notifications.size();
        // While the switch is off, nothing is posted.
        bridge.showAnserNotification();
        assertEquals(before, notifications.size());
        bridge.setAnserNotiEnabled(1);
        bridge.showAnserNotification();
        assertEquals(before + 1, notifications.size());
        assertFalse(notifications.getAllNotifications().isEmpty());
    }
}
