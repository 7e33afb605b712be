/*
 * Drives MainActivity under Robolectric from the moment its first page finishes loading. Each test
 * stores preferences with PreferenceUtils and builds the activity. It then lets Host idle the
 * looper, answer the permission step and report a finished page before checking views, dialogs,
 * started intents and WebView calls. Later pushes and widget actions arrive through
 * controller.newIntent on the same controller. The chrome and view clients are pulled from the
 * WebView's shadow and called directly. The PostingWebView shadow keeps the URL and body of the
 * last POST, which the setting test reads.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.UrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** MainActivity from its first main page on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class MainPageTest {
    @Rule
    public final Host.Carrier carrier = new Host.Carrier();
    /**
     * The Robolectric application; preferences written through it are still there when the
     * activity reads them, and across a second launch in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by mainPage; the tests that build their own controller use controller.get() and leave
     * activity or webView unset.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    /** Starts the app with the intent and reports the page as finished. */
    private void mainPage(Intent intent, String url) {
        // setup() takes the activity through create, start and resume, so the launch intent has
        // been read before the next step.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The steps follow the order the activity meets them at launch: posted work first, then
        // the permission answer, then the first page finishing.
        Host.idle();
        Host.passPermission(activity, true);
        webView = activity.findViewById(R.id.webview_main);
        Host.pageFinished(activity, url);
    }

    /** The first main page without auto-login: the login form. */
    private void mainPage() {
        // Without AUTO_LOGIN stored, the page that finishes first is the login form.
        mainPage(new Intent(context, MainActivity.class), UrlConstants.getLoginFormUrl());
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Builds the extras MainActivity reads for a push popup, with the same names PushPopupActivity
     * puts on its notification intent. The body also goes in as pushDataImage, so a type "W" push
     * loads it as the popup's page and a type "I" push loads it as the image URL; the title is
     * always "알림", which the image test checks.
     */
    private static Intent pushIntent(String type, String body, String linkCode, String linkUrl) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pushUseInPopup", "Y")
                .putExtra("pushDataType", type).putExtra("pushDataTitle", "알림").putExtra("pushDataBody", body)
                .putExtra("pushDataImage", body).putExtra("pushDataLinkCode", linkCode).putExtra("pushDataLinkUrl", linkUrl);
    }

    @Test
    public void firstMainPageShowsIntroOnceAndCopiesCookies() {
        // MAIN_URL is the host whose cookies must end up equal to the base URL's once the main
        // info page finishes.
        PreferenceUtils.putString(context, PreferenceUtils.Key.MAIN_URL, "https://m.service.example");
        // A stored number with NOTI_ALRAM on makes the usage notification, id 9999, appear as
        // well.
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01012345678");
        PreferenceUtils.putBoolean(context, PreferenceUtils.Key.NOTI_ALRAM, true);
        PreferenceUtils.putString(context, PreferenceUtils.Key.LOGIN_TYPE, "I");
        PreferenceUtils.putBoolean(context, PreferenceUtils.Key.AUTO_LOGIN, true);
        // With LOGIN_TYPE and AUTO_LOGIN set, the first finished page is the main info page, which
        // the test expects to show the intro over the hidden splash.
        mainPage(new Intent(context, MainActivity.class), UrlConstants.getMainInfoUrl());
        assertEquals(View.GONE, visibility(R.id.view_splash));
        assertEquals(View.VISIBLE, visibility(R.id.view_intro));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getNotification(9999) != null);
        assertEquals(CookieManager.getInstance().getCookie(UrlConstants.getBaseUrl()),
                CookieManager.getInstance().getCookie("https://m.service.example"));

        ViewGroup pager = activity.findViewById(R.id.viewpager_intro);
        assertEquals(R.drawable.intro_page1, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.intro_navi_img1).isSelected());
        // The counter runs 2 to 7, so six swipes, each a 250 px drag from x=300 to x=50 within 100
        // ms. Starting on page 1, five swipes reach page 6 and the sixth finds no page after it.
        for (int page = 2; page <= 7; page++) {
            long now = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        }
        // six pages: the swipes past the last stay on it
        assertEquals(R.drawable.intro_page6, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.intro_navi_img6).isSelected());
        assertFalse(activity.findViewById(R.id.intro_navi_img1).isSelected());

        ImageView coachmark = activity.findViewById(R.id.intro_coachmark);
        // The coachmark's frame animation runs as the intro opens; after 2250 ms of idling it has
        // stopped, and its view animation keeps the end state because fillAfter is set.
        assertTrue(((AnimationDrawable) coachmark.getBackground()).isRunning());
        Host.idleFor(2250);
        assertFalse(((AnimationDrawable) coachmark.getBackground()).isRunning());
        assertTrue(coachmark.getAnimation().getFillAfter());
        // The intro button closes the intro; introAndPermissionExplanationStayHiddenOnceSeen
        // relies on this click being remembered.
        activity.findViewById(R.id.btn_intro).performClick();
        assertEquals(View.GONE, visibility(R.id.view_intro));
    }

    @Test
    public void settingIntentPostsTheLoginOnToTheSettingPage() {
        PreferenceUtils.putString(context, PreferenceUtils.Key.LOGIN_TYPE, "I");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_ID, "hong");
        PreferenceUtils.putString(context, PreferenceUtils.Key.USER_PASSWORD, "hong1234");
        PreferenceUtils.putBoolean(context, PreferenceUtils.Key.AUTO_LOGIN, true);
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01012345678");
        // The widget's setting action, aimed at MainActivity, asks for the setting page behind a
        // login.
        Intent setting = new Intent("com.obrerex.umobi.customerservice.widget.action.setting").setClass(context, MainActivity.class);
        mainPage(setting, UrlConstants.getBaseUrl() + UrlConstants.settingPath);
        Host.PostingWebView web = Shadow.extract(webView);
        assertEquals(UrlConstants.getMloginUrl(), web.postedUrl);
        // The stored id, password and login type go into the form. nextUrl carries the setting
        // path, and widgetYn=Y and auto=1 mark the widget request and AUTO_LOGIN.
        assertEquals("mmbrId=hong&pswd=hong1234&loginDvCd=I&nextUrl=/cmmn/setting.mcc&widgetYn=Y&auto=1", web.postedData);
        assertEquals(View.GONE, visibility(R.id.view_splash));

        // Cleared so the next check proves that the repeated intent makes a fresh POST, not the
        // one from launch.
        web.postedUrl = null;
        controller.newIntent(setting);
        Host.idleFor(3000);
        assertEquals(UrlConstants.getMloginUrl(), web.postedUrl);
    }

    @Test
    public void introAndPermissionExplanationStayHiddenOnceSeen() {
        // First launch: the permission step is answered with false and the intro is closed. Then
        // the activity is destroyed, while its preferences stay in the shared application.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        Host.passPermission(controller.get(), false);
        Host.pageFinished(controller.get(), UrlConstants.getLoginFormUrl());
        controller.get().findViewById(R.id.btn_intro).performClick();
        controller.pause().stop().destroy();
        Host.idle();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The second launch idles 3000 ms before checking, so the permission explanation had time
        // to appear if it were still wanted.
        Host.idleFor(3000);
        assertEquals(View.GONE, visibility(R.id.view_permissioin));
        Host.pageFinished(activity, UrlConstants.getLoginFormUrl());
        assertEquals(View.GONE, visibility(R.id.view_splash));
        assertEquals(View.GONE, visibility(R.id.view_intro));
    }

    @Test
    public void backKeyGoesBackThenAsksTwiceOnAMainPage() {
        mainPage();
        // canGoBack stays true for the rest of the test; on a main page the activity ignores it
        // and asks instead of going back.
        shadowOf(webView).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Loading the main info URL puts the WebView on a main page, where back shows a toast
        // first.
        webView.loadUrl(UrlConstants.getMainInfoUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(context.getString(R.string.toast_backkey), ShadowToast.getTextOfLatestToast());
        // 2000 ms after the first toast, a back press only shows the toast again (two in all), so
        // the window to confirm is shorter than that. A third press right away finishes the
        // activity.
        Host.idleFor(2000);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chromeClientDialogsWindowsAndProgress() {
        mainPage();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        boolean[] confirmed = new boolean[1];
        // The JsResult reports through this callback; the positive button must confirm it, so
        // confirmed[0] becomes true.
        JsResult alert = new JsResult(result -> confirmed[0] = result.getResult());
        assertTrue(chrome.onJsAlert(webView, "", "저장되었습니다", alert));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handling runs through a posted message, so the looper is idled
        // before the result is checked.
        Host.idle();
        assertTrue(confirmed[0]);
        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(webView, "", "삭제할까요?", confirm);
        assertEquals("삭제할까요?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative button on the confirm dialog cancels the JsResult rather than confirming
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(shadowOf(confirm).wasCancelled());

        // The message carries a WebViewTransport, as WebView hands one to onCreateWindow; the
        // chrome client returns true and puts the new WebView into webview_sub as its first child.
        Message create = Message.obtain(new Handler(Looper.getMainLooper()));
        create.obj = webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(webView, false, true, create));
        ViewGroup sub = activity.findViewById(R.id.webview_sub);
        WebView window = (WebView) sub.getChildAt(0);
        // Only after the window's page finishes is the sub container shown.
        shadowOf(window).getWebViewClient().onPageFinished(window, "https://m.carrier.example/popup");
        assertEquals(View.VISIBLE, sub.getVisibility());
        // back closes the window first
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, sub.getVisibility());

        // Any progress below 100 shows the bar; 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, visibility(R.id.webview_progress));
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, visibility(R.id.webview_progress));
    }

    @Test
    public void webViewClientDialsAndShowsLoadErrors() {
        mainPage();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel: link is taken from the WebView and handed to the dialer with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:114"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:114", dial.getDataString());

        // A load error on the main info page shows the error view, whose home button closes the
        // activity.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", UrlConstants.getMainInfoUrl());
        assertEquals(View.VISIBLE, visibility(R.id.view_error));
        activity.findViewById(R.id.homeBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchPushShowsTextPopupOnTheMainPage() {
        // A type "T" push in the launch intent shows its body in a dialog once the first page has
        // finished.
        mainPage(pushIntent("T", "요금이 청구되었습니다", null, null), UrlConstants.getLoginFormUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("요금이 청구되었습니다",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_body)).getText().toString());
    }

    @Test
    public void pushLinksOpenInTheWebViewOrOutside() throws Exception {
        mainPage();
        // Link code 002 with a link on the base URL loads it in the main WebView and starts no
        // other activity.
        controller.newIntent(pushIntent("T", "이벤트", "002", UrlConstants.getBaseUrl() + "/event.mcc"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(UrlConstants.getBaseUrl() + "/event.mcc", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // For type "W" the body is the popup's page; the link on another host is started as an
        // outside intent on OK.
        controller.newIntent(pushIntent("W", "https://shop.example/", "002", "https://shop.example/event"));
        assertEquals("https://shop.example/",
                shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_popup)).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("https://shop.example/event", shadowOf(activity).getNextStartedActivity().getDataString());

        // a slow image host: the popup shows its text at once, and the image when it arrives
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch shown = new CountDownLatch(1);
            Thread answer = new Thread(() -> {
                try (Socket socket = host.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    shown.await(5, TimeUnit.SECONDS);
                    byte[] png = Files.readAllBytes(Paths.get(URI.create(Host.IMAGE)));
                    socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                    socket.getOutputStream().write(png);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.start();
            String image = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + host.getLocalPort() + "/event.png";
            controller.newIntent(pushIntent("I", image, "003", UrlConstants.getBaseUrl() + "/notice.mcc"));
            // This runs while the server still holds the image, so the dialog must already show
            // its text before the image arrives.
            assertEquals("알림", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_title)).getText().toString());
            shown.countDown();
            answer.join();
        }
        // Polls for up to 500 × 10 ms = 5 s, idling each time so the image load's result posted to
        // the main thread is applied.
        for (int wait = 0; wait < 500 && ShadowDialog.getLatestDialog().findViewById(R.id.image) == null; wait++) {
            Thread.sleep(10);
            Host.idle();
        }
        assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.image)).getDrawable() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Link code 003 opens its link outside with ACTION_VIEW even though it is on the base URL.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void declinedPushShowsNothingButResetsTheBadge() {
        mainPage();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With pushUseInPopup "N" no new alert dialog appears, yet a badge broadcast with count 0
        // is sent; findFirst().get() throws if none was sent.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("pushUseInPopup", "N"));
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void startAndStopStartAndEndTheViewAction() {
        // The instance is shared, so earlier entries are cleared; setup then starts one view
        // action and pause plus stop end it.
        FirebaseUserActions.getInstance().inProgress.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, FirebaseUserActions.getInstance().inProgress.size());
        controller.pause().stop();
        assertTrue(FirebaseUserActions.getInstance().inProgress.isEmpty());
    }
}
