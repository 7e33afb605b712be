package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.AutoLoginTask;
import com.obrerex.umobi.customerservice.webview.UrlConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import carrier.CarrierServer;

/**
 * The PostingWebView shadow keeps what the app posts to the login form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CarrierServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the version check's queued result, so the popup or the splash is in place when
        // launch returns.
        Host.idle();
        return activity;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void upToDateStartShowsSplashThenLoadsLoginPage() throws Exception {
        // the app is 1.0.0: 0.9.10 is older
        server = Host.server("version 1.0.0", "version 0.9.10");
        // The line number is given in international form, and the test expects it stored under CTN
        // as 01012345678.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
        MainActivity activity = launch();
        // No dialog at all: a server version older than the app's gives no update popup.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_splash).getVisibility());
        Host.passPermission(activity, true);
        assertEquals(UrlConstants.getLoginUrl(), loaded(activity));
        assertEquals("01012345678", PreferenceUtils.getString(context, PreferenceUtils.Key.CTN));
    }

    @Test
    public void noNetworkShowsTheNetworkErrorOnly() throws Exception {
        server = Host.server();
        // With no active network, the first popup is the network error.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.popup_title_network_error), dialogText(R.id.text_update_popup_1));
        // no version check: the start goes no further
        Host.idleFor(3000);
        // Even after the whole start delay, the permission view stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.view_permissioin).getVisibility());
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.idle();
    }

    private static String loaded(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview_main)).getLastLoadedUrl();
    }

    @Test
    public void newerVersionOffersTheStoreOrLater() throws Exception {
        // Version 1.1 is newer than 1.0.0, so the update popup shows.
        server = Host.server("version 1.0.0", "version 1.1");
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.popup_title_update), dialogText(R.id.text_update_popup_1));
        click(R.id.btn_ok);
        // OK starts a market intent for this app's own package name.
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A second launch against the same server; cancel skips the update and the start continues
        // to the login page.
        activity = launch();
        click(R.id.btn_cancel);
        Host.passPermission(activity, true);
        assertEquals(UrlConstants.getLoginUrl(), loaded(activity));
    }

    @Test
    public void dataSaverPopupCancelClosesAndConfirmGoesOn() throws Exception {
        server = Host.server();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With background data restricted, the data-saver popup comes first.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.popup_title_data_save), dialogText(R.id.text_update_popup_1));
        click(R.id.btn_cancel);
        // Cancel on the data-saver popup closes the app.
        assertTrue(activity.isFinishing());

        activity = launch();
        click(R.id.btn_ok);
        Host.passPermission(activity, true);
        assertEquals(UrlConstants.getLoginUrl(), loaded(activity));
    }

    @Test
    public void failedVersionCheckShowsErrorPopupWhoseButtonRetriesForced() throws Exception {
        server = Host.server();
        // Stopping the server before launch makes the version request fail.
        server.stop();
        MainActivity activity = launch();
        assertEquals(context.getString(R.string.popup_msg_error_version), dialogText(R.id.text_update_popup_2));
        click(R.id.btn_error);
        // the forced retry fails too: the app closes
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAutoLoginStoresSessionCookie() throws Exception {
        server = Host.server("hong1234", "ho+ng&12=34%");
        PreferenceUtils.putString(context, PreferenceUtils.Key.LOGIN_TYPE, "I");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_ID, "hong");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_PASSWORD, "ho+ng&12=34%");
        PreferenceUtils.putBoolean(context, PreferenceUtils.Key.AUTO_LOGIN, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        Host.passPermission(controller.get(), true);
        Host.PostingWebView web = Shadow.extract(controller.get().findViewById(R.id.webview_main));
        assertEquals(UrlConstants.getLoginFormUrl(), web.postedUrl);
        // Each special character is percent-encoded: + becomes %2B, & %26, = %3D and % %25;
        // loginDvCd carries the login type I.
        assertEquals("mmbrId=hong&pswd=ho%2Bng%2612%3D34%25&loginDvCd=I", web.postedData);
        Host.pageFinished(controller.get(), UrlConstants.getMainInfoUrl());

        // Clearing the cookies means any session cookie found afterwards comes from the auto-login
        // started on resume.
        CookieManager.getInstance().removeAllCookie();
        // The task runs off the test thread, so the loop polls up to 500 × 10 ms = 5 s for it to
        // publish its latch.
        controller.pause().resume();
        for (int wait = 0; wait < 500 && AutoLoginTask.loadLatch == null; wait++) {
            Thread.sleep(10);
        }
        // The latch is released whether or not the login worked, so the cookie check below is what
        // shows success.
        assertTrue(AutoLoginTask.loadLatch.await(5, TimeUnit.SECONDS));
        assertTrue(CookieManager.getInstance().getCookie(UrlConstants.getBaseUrl()).startsWith("JSESSIONID="));
    }

    @Test
    public void autoLoginWithWrongCredentialsStoresNoCookie() throws Exception {
        server = Host.server();
        PreferenceUtils.putString(context, PreferenceUtils.Key.LOGIN_TYPE, "P");
        PreferenceUtils.putString(context, PreferenceUtils.Key.PHONE_NUMBER, "01012345678");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_DOB, "19991231");
        CookieManager.getInstance().removeAllCookie();
        // Runs on the test thread, so loadLatch is set and already released when run returns.
        new AutoLoginTask(context).run();
        assertEquals(0, AutoLoginTask.loadLatch.getCount());
        assertNull(CookieManager.getInstance().getCookie(UrlConstants.getBaseUrl()));
    }
}
