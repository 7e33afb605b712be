/*
 * Runs the app's main screen: a splash screen and a short startup chain, then a WebView that shows
 * the customer-service site. onCreate checks the network and the data-saver setting, then
 * checkAppVersion runs VersionCheckTask in the background. A result of 0 posts a delayed message
 * to MainHandler, which asks for phone-state permission if needed and then calls setupWebView to
 * wire the clients and the JavaScript bridge and start the login. A widget settings intent
 * switches to setupSettingWebView instead. A 30-second timeout message shows a server error unless
 * a qualifying page finishes first and removes it, and the handler and the shared popup field tie
 * these steps together.
 */
package com.obrerex.umobi.customerservice.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.obrerex.umobi.customerservice.IntroFragment;
import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.popup.InAppPopupDialog;
import com.obrerex.umobi.customerservice.popup.UpdateVersionDialog;
import com.obrerex.umobi.customerservice.utils.AppUtils;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.AbstractWebViewClient;
import com.obrerex.umobi.customerservice.webview.AutoLoginTask;
import com.obrerex.umobi.customerservice.webview.CustomWebChromeClient;
import com.obrerex.umobi.customerservice.webview.JsBridge;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("RedundantCast")
public class MainActivity extends FragmentActivity {
    /**
     * Static, so it is shared by every instance. The first back press at a root page sets it and
     * posts msgTypeBackKeyReset 2000 ms later, and a second press before that reset finishes the
     * activity.
     */
    private static boolean backPressed = false;
    /* timeout 30 seconds */
    private final int timeoutMillis = 30 * 1000;
    /** handler message types **/
    private static final int msgTypeBackKeyReset = 0;
    private static final int msgTypeSplashErrorView = 1;
    private static final int msgTypeCheckVersionDelay = 2;
    private static final int msgTypeSettingViewLoad = 3;

    private static final int msgTypeHideCoachMark = 4;

    /**
     * Passed to showErrorDialog to choose the dialog texts.
     */
    final private static int statusNetworkError = 1;
    final private static int statusServerError = 2;

    private ImageView coachmarkView;

    private RelativeLayout progressView;
    private RelativeLayout untouchableProgressView;
    private View splashView;
    private View errorView;

    /**
     * The navigation dots are numbered 1 to 6 while ViewPager positions start at 0, so the first
     * page maps to dot 1 and onPageSelected passes position + 1.
     */
    private final int initialPage = 1;
    View introView;
    /**
     * Replaced by IntroPagerAdapter.getItem on each call, so it holds the most recently created
     * intro page.
     */
    private Fragment introFragment = new Fragment();
    private FragmentPagerAdapter pagerAdapter;

    private AutoLoginTask autoLoginTask;

    /**
     * Stays true until the first main page (or the settings setup) is reached. It gates the splash
     * handling in onPageFinished and keeps onResume from running the auto-login before
     * setupWebView has posted its own login.
     */
    private boolean isFirstLoad = true;
    /**
     * When true, clearWebData does nothing, so cache, history and cookies survive onCreate and
     * onDestroy.
     */
    public boolean isRestartApp = false;

    private WebView webView;
    /** The page the web view is loading or shows, for the bridge (read off the UI thread). */
    public volatile String pageUrl;
    private CustomWebChromeClient webChromeClient;
    private AbstractWebViewClient webViewClient;

    private VersionCheckTask versionCheckTask;
    /**
     * Holds the activity only weakly, so delayed messages cannot keep a destroyed screen alive.
     */
    private MainHandler handler = new MainHandler(this);

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Runs again in onDestroy, so the widget matches the login setting both when the screen
        // opens and when it closes.
        updateWidgetState();

        CookieSyncManager.createInstance(this);

        // Created before any load, because onResume submits it and onPageFinished reads its
        // context to find the cookie domain.
        autoLoginTask = new AutoLoginTask(this);
        webView = (WebView) findViewById(R.id.webview_main);

        introView = findViewById(R.id.view_intro);
        splashView = findViewById(R.id.view_splash);
        errorView = findViewById(R.id.view_error);
        // The splash covers the web view until a qualifying page finishes. The error view stays
        // hidden until a load error or the timeout.
        splashView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        progressView = (RelativeLayout) findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        untouchableProgressView = (RelativeLayout) findViewById(R.id.untouchable_progress_view);
        untouchableProgressView.setVisibility(View.GONE);

        // onCreate runs on the UI thread, so the work posted by runOnUiThread runs right away. The
        // web view therefore starts without cache, history or cookies from an earlier session.
        clearWebData();

        // Load initial splash view
        final ImageView iv = (ImageView) findViewById(R.id.splash_bg);
        // If the splash drawable is not an AnimationDrawable, the cast failure is caught and
        // printed. The splash then stays still and startup goes on.
        try {
            @SuppressWarnings("deprecation")
            AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
            frameAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Three paths: with no network, the network error dialog is shown and onCreate returns
        // before any version check. With data restricted, a confirm dialog lets OK continue to
        // checkAppVersion(false) and Cancel finish the activity. Otherwise the version check
        // starts directly.
        if (!AppUtils.isNetworkAvailable(this)) {
            showErrorDialog(statusNetworkError);
            return;
        } else if (AppUtils.isDataRestricted(this)) {
            // popup is shared by the data-saver, update and error dialogs, so a dialog still
            // showing is dismissed before it is replaced.
            if (popup != null && popup.isShowing())
                popup.dismiss();
            popup = new UpdateVersionDialog(this);
            // Not cancelable, so the only way out is one of the two buttons: startup cannot be
            // left hanging by a back press.
            popup.setCancelable(false);
            popup.confirmMode = true;
            popup.titleRes = R.string.popup_title_data_save;
            popup.messageRes = R.string.popup_msg_data_save;
            popup.okTextRes = R.string.popup_btn_ok_dta_save;
            popup.cancelTextRes = R.string.popup_btn_cancel_dta_save;
            popup.clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popup.dismiss();

                    switch (v.getId()) {
                        case R.id.btn_cancel:
                            finish();
                            break;

                        case R.id.btn_ok:
                            checkAppVersion(false);
                            break;
                    }
                }
            };
            // Showing a dialog on a finishing activity would attach it to a window that is going
            // away.
            if (!isFinishing())
                popup.show();
        } else {
            checkAppVersion(false);
        }
    }

    @Override
    protected void onDestroy() {
        // a pending start step would set up the web view of a closed screen and post the login
        handler.removeMessages(msgTypeCheckVersionDelay);
        handler.removeMessages(msgTypeSettingViewLoad);
        // Clears web data and refreshes the widget on the way out, under the same isRestartApp and
        // auto-login conditions as at start.
        clearWebData();
        updateWidgetState();
        super.onDestroy();
    }

    /**
     * Only acts when auto-login is off. It then clears the stored alarm phone number, broadcasts
     * the forced-update action to the 1x1 widget and cancels the notification.
     */
    private void updateWidgetState() {
        // Update widget
        Context c = MainActivity.this;
        if (!AppUtils.isAutoLogin(c)) {
            PreferenceUtils.putString(c, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, null);

            Intent intent = new Intent(c, CustomerServiceWidget1x1.class);
            intent.setAction("com.obrerex.umobi.customerservice.widget.action.update.force");
            sendBroadcast(intent);
            AppUtils.cancelNotification(c);
        }
    }

    /**
     * WebView calls must run on the UI thread, so the work is posted there, and this method can
     * also be called off that thread. It clears the cache including disk files, the history, and
     * every cookie including session ones, inside a start/stop sync pair.
     */
    public final void clearWebData() {
        if (!isRestartApp) {
            runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                @Override
                public void run() {
                    webView.clearCache(true);
                    webView.clearHistory();

                    // Clear all the cookies.
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MainActivity.this);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                }
            });
        }
    }

    /**
     * requestCode is not checked, and only the first result counts. setupWebView runs whether
     * permission was granted, denied or interrupted (empty results), so startup always continues,
     * just without a refreshed number on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateCtnPreference();
        }
        setupWebView();
    }

    /**
     * AppUtils.getPhoneNumber may return null, and null becomes "" so the comparison has a
     * non-null receiver. A changed value, including the first run where the stored value is null
     * and equalsIgnoreCase returns false, resets AUTO_SIMPLE_LOGIN to 0. For example, stored ""
     * and read "" leave the flag as it is.
     */
    private void updateCtnPreference() {
        // Read phone state
        final Context c = MainActivity.this;

        String prevCtn = PreferenceUtils.getString(c, PreferenceUtils.Key.CTN);
        String ctn = AppUtils.getPhoneNumber(c);
        ctn = ctn == null ? "" : ctn;
        if (!ctn.equalsIgnoreCase(prevCtn))
            PreferenceUtils.putInt(c, PreferenceUtils.Key.AUTO_SIMPLE_LOGIN, 0);
        PreferenceUtils.putString(c, PreferenceUtils.Key.CTN, ctn);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // WebView.onPause and onResume are only available from HONEYCOMB on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onPause();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }

        // On later returns to the foreground with auto-login on, the AutoLoginTask runs once on a
        // fresh single-thread executor. shutdown still lets the submitted task finish and then
        // releases the thread.
        if (AppUtils.isAutoLogin(this) && !isFirstLoad) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(autoLoginTask);
            executor.shutdown();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The widget settings action schedules the settings view 3 s later. It also removes a
        // pending version-check step, so setupWebView does not also run with its own login.
        if ("com.obrerex.umobi.customerservice.widget.action.setting".equals(intent.getAction())) {
            handler.sendEmptyMessageDelayed(msgTypeSettingViewLoad, 3000); // milliSeconds
            handler.removeMessages(msgTypeCheckVersionDelay);
        }
        // Push data in an intent arriving at a running screen is shown at once. For the launch
        // intent, the popup waits for the first page to finish.
        showPushPopup(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is tried in order: the chrome client may consume it first, then web history
        // is walked back. At a root page, a main page or the error view, the two-press exit
        // applies.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (webChromeClient != null && webChromeClient.onKeyBack()) {
                return false;
            }

            if (webView != null) {
                if (!webView.canGoBack() || errorView.getVisibility() == View.VISIBLE
                        || isMainUrl(webView.getUrl())) {

                    if (!backPressed) {
                        Toast.makeText(this, R.string.toast_backkey, Toast.LENGTH_SHORT).show();
                        backPressed = true;
                        handler.sendEmptyMessageDelayed(msgTypeBackKeyReset, 2000);
                        return false;
                    }
                    // After finish, control falls through to super.onKeyDown with the back key.
                    finish();

                } else {
                    webView.goBack();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached only from the version and permission steps. The order matters: the timeout and the
     * clients are installed before any load, so the first page start is observed and a load that
     * never reaches a main page ends in the error dialog.
     */
    private void setupWebView() {
        AppUtils.configureWebSettings(this, webView.getSettings());

        handler.sendEmptyMessageDelayed(msgTypeSplashErrorView, timeoutMillis);

        webViewClient = new AbstractWebViewClient(this) {
            @Override
            public void onLoadError() {
                showErrorView();
            }

            @Override
            public void setLoadingVisibility(int visibility) {
                untouchableProgressView.setVisibility(visibility);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Written on the UI thread and read by the bridge from its own thread, which is
                // why the field is volatile.
                pageUrl = url;
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);

                // Only the first arrival at a main page ends the splash. Later page finishes only
                // toggle the progress view and copy cookies.
                if (isFirstLoad) {
                    if (isMainPageUrl(url)) {
                        handler.removeMessages(msgTypeSplashErrorView);
                        splashView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);

                        isFirstLoad = false;

                        // The intro pager is shown until its button is tapped once, and the flag
                        // saved under INTRO_VIEW keeps it hidden on later launches.
                        if (!PreferenceUtils.getBoolean(MainActivity.this, PreferenceUtils.Key.INTRO_VIEW)) {
                            introView.setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_intro).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    introView.setVisibility(View.GONE);
                                    PreferenceUtils.putBoolean(MainActivity.this, PreferenceUtils.Key.INTRO_VIEW, true);
                                }
                            });

                            pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
                            ViewPager pager = (ViewPager) findViewById(R.id.viewpager_intro);
                            pager.setAdapter(pagerAdapter);
                            // The pager starts at position 0, so dot 1 is highlighted by hand: no
                            // page-selected event fires for the first page.
                            selectIntroPage(initialPage);
                            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    selectIntroPage(position + 1);
                                }

                                @Override
                                public void onPageScrollStateChanged(int scrollState) {
                                }
                            };
                            pager.addOnPageChangeListener(pageChangeListener);

                            coachmarkView = (ImageView) findViewById(R.id.intro_coachmark);
                            AnimationDrawable frameAnimation = (AnimationDrawable) coachmarkView.getBackground();
                            frameAnimation.start();

                            // After 2250 ms, MainHandler stops the coachmark animation and fades
                            // it out.
                            handler.sendEmptyMessageDelayed(msgTypeHideCoachMark, 2250);
                        }
                        // A push carried by the launch intent is shown only now, once the main
                        // page is visible.
                        showPushPopup(getIntent());
                        AppUtils.refreshNotification(MainActivity.this);
                    }
                }

                // Each finished page under the base URL has its cookies copied to the domain
                // stored under MAIN_URL. The cookie string is split on ";" and each part trimmed,
                // so "a=1; b=2" becomes two setCookie calls, "a=1" and "b=2".
                if (url.startsWith(UrlConstants.getBaseUrl())) {
                    String newCookie = CookieManager.getInstance().getCookie(url);
                    String domain = PreferenceUtils.getString(autoLoginTask.context, PreferenceUtils.Key.MAIN_URL);
                    for (String cookie : newCookie.split(";")) {
                        CookieManager.getInstance().setCookie(domain, cookie.trim());
                    }
                }
            }

        };

        // Progress is only forwarded once the splash is gone, so no progress indicator appears
        // over the splash.
        webChromeClient = new CustomWebChromeClient(this, (RelativeLayout) findViewById(R.id.mainview)) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (View.GONE == splashView.getVisibility()) {
                    super.onProgressChanged(view, progress);
                }
            }
        };

        // Exposes JsBridge to page JavaScript under the name UmobiCustomerServiceApp. pageUrl lets
        // the bridge know which page it is serving.
        webView.addJavascriptInterface(new JsBridge(this), "UmobiCustomerServiceApp");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // disable remote chrome debugging
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            // Both calls sit inside the KITKAT check, so older devices keep debugging and the
            // default cache mode.
            WebView.setWebContentsDebuggingEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // A launch from the widget settings action takes the settings path and skips the normal
        // login.
        if ("com.obrerex.umobi.customerservice.widget.action.setting".equals(getIntent().getAction())) {
            setupSettingWebView();
            return;
        }

        if (webView == null) {
            return;
        }

        // With auto-login, the stored login parameters are POSTed to the login form URL. Otherwise
        // the plain login page is loaded and the user signs in there.
        if (AppUtils.isAutoLogin(this)) {
            String loginParams = AppUtils.getLoginParams(this);
            webView.postUrl(UrlConstants.getLoginFormUrl(), loginParams.getBytes());
        } else {
            webView.loadUrl(UrlConstants.getLoginUrl());
        }
    }

    /**
     * Same wiring as setupWebView, but success is any page whose URL ends with settingPath, and it
     * is checked on every finish, not only the first. There is no cookie copy here, and
     * isFirstLoad is cleared before loading, so a later onResume may run the auto-login.
     */
    private void setupSettingWebView() {
        handler.sendEmptyMessageDelayed(msgTypeSplashErrorView, timeoutMillis);

        webViewClient = new AbstractWebViewClient(this) {
            @Override
            public void onLoadError() {
                showErrorView();
            }

            @Override
            public void setLoadingVisibility(int visibility) {
                untouchableProgressView.setVisibility(visibility);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressView.setVisibility(View.GONE);

                // Because this check runs on every finish, each return to the settings page hides
                // the splash again and calls showPushPopup with the launch intent again.
                if (url.endsWith(UrlConstants.settingPath)) {
                    handler.removeMessages(msgTypeSplashErrorView);
                    splashView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    isFirstLoad = false;

                    if (!PreferenceUtils.getBoolean(MainActivity.this, PreferenceUtils.Key.INTRO_VIEW)) {
                        introView.setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_intro).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                introView.setVisibility(View.GONE);
                                PreferenceUtils.putBoolean(MainActivity.this, PreferenceUtils.Key.INTRO_VIEW, true);
                            }
                        });

                        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
                        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_intro);
                        pager.setAdapter(pagerAdapter);
                        selectIntroPage(initialPage);
                        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                selectIntroPage(position + 1);
                            }

                            @Override
                            public void onPageScrollStateChanged(int scrollState) {
                            }
                        };
                        pager.addOnPageChangeListener(pageChangeListener);

                        coachmarkView = (ImageView) findViewById(R.id.intro_coachmark);
                        AnimationDrawable frameAnimation = (AnimationDrawable) coachmarkView.getBackground();
                        frameAnimation.start();

                        handler.sendEmptyMessageDelayed(msgTypeHideCoachMark, 2250);
                    }
                    showPushPopup(getIntent());
                }
            }

        };

        webChromeClient = new CustomWebChromeClient(this, (RelativeLayout) findViewById(R.id.mainview)) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (View.GONE == splashView.getVisibility()) {
                    super.onProgressChanged(view, progress);
                }
            }
        };

        webView.addJavascriptInterface(new JsBridge(this), "UmobiCustomerServiceApp");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // disable remote chrome debugging
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            WebView.setWebContentsDebuggingEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        isFirstLoad = false;

        if (webView == null) {
            return;
        }

        // A non-empty stored alarm phone number selects a POST login that then jumps to the
        // settings page. Otherwise the widget login page is loaded.
        if (PreferenceUtils.getString(this, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER) != null
                && !PreferenceUtils.getString(this, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER).equals("")) {
            // For example, login parameters "x=1" become
            // "x=1&nextUrl=/cmmn/setting.mcc&widgetYn=Y&auto=1".
            String loginParams = AppUtils.getLoginParams(this) + "&nextUrl=/cmmn/setting.mcc&widgetYn=Y&auto=1";
            webView.postUrl(UrlConstants.getMloginUrl(), loginParams.getBytes());
        } else {
            webView.loadUrl(UrlConstants.getWidgetLoginUrl());
        }

        AppUtils.refreshNotification(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the store page opened for an update reruns a non-forced version check,
        // whether or not the user actually updated.
        switch (requestCode) {
            case requestCodeStoreUpdate:
                checkAppVersion(false);
                break;
            default:
                // nothing to do
                break;
        }
    }

    /**
     * An AsyncTask can run only once, so each check builds a new task. Any task still running is
     * cancelled first, so only the newest one should deliver a result. If execute throws, the new
     * task is cancelled and the server error dialog is shown.
     */
    private void checkAppVersion(boolean isForceUpdate) {
        if (versionCheckTask != null && !versionCheckTask.isCancelled()) {
            versionCheckTask.cancel(true);
        }
        versionCheckTask = new VersionCheckTask();
        versionCheckTask.isForceUpdate = isForceUpdate;
        try {
            versionCheckTask.execute(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            versionCheckTask.cancel(true);
            showErrorDialog(statusServerError);
        }
    }

    /**
     * With auto-login, only the main info URL ends the splash. Without it, the login form URL also
     * counts, because the user stops there to sign in.
     */
    protected final boolean isMainPageUrl(String url) {
        if (AppUtils.isAutoLogin(this)) {
            return url.startsWith(UrlConstants.getMainInfoUrl());
        } else {
            return isMainUrl(url);
        }
    }

    /**
     * Prefix matches, so query strings and deeper paths under either URL also count.
     */
    private static boolean isMainUrl(String url) {
        return url.startsWith(UrlConstants.getLoginFormUrl())
                || url.startsWith(UrlConstants.getMainInfoUrl());
    }

    /** Intro Page Functions */
    private final class IntroPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each page gets a fresh IntroFragment whose "page" argument is its 0-based position.
         * Positions outside 0 to 5 get null.
         */
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            if (0 > position || 6 <= position) {
                return null;
            }

            introFragment = new IntroFragment();
            Bundle args = new Bundle();
            args.putInt("page", position);
            introFragment.setArguments(args);
            return introFragment;
        }
    }

    /**
     * Expects 1 to 6. All six dots are cleared, then the one whose id name is "intro_navi_img"
     * plus the position is selected, so 3 selects intro_navi_img3.
     */
    public final void selectIntroPage(int position) {
        findViewById(R.id.intro_navi_img1).setSelected(false);
        findViewById(R.id.intro_navi_img2).setSelected(false);
        findViewById(R.id.intro_navi_img3).setSelected(false);
        findViewById(R.id.intro_navi_img4).setSelected(false);
        findViewById(R.id.intro_navi_img5).setSelected(false);
        findViewById(R.id.intro_navi_img6).setSelected(false);

        findViewById(getResources().getIdentifier("intro_navi_img" + position, "id", getPackageName())).setSelected(true);

    }

    /**
     * The listener is set again on every call. The home button finishes the activity rather than
     * retrying the load.
     */
    public final void showErrorView() { // Error view.
        errorView.setVisibility(View.VISIBLE);

        Button btn = (Button) errorView.findViewById(R.id.homeBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start here and end in onStop always use an action built the same way, so the two calls
        // describe the same view.
        FirebaseUserActions.getInstance().start(buildAppIndexAction());
    }

    @Override
    public void onStop() {
        FirebaseUserActions.getInstance().end(buildAppIndexAction());
        super.onStop();
    }

    private static Action buildAppIndexAction() {
        String appUri = "android-app://com.obrerex.umobi.customerservice/http/host/path";
        String webUrl = "http://host/path";

        return new Action.Builder("ViewAction")
                .setObject("Main Page", appUri, webUrl)
                .build();
    }

    InAppPopupDialog pushPopup;

    /**
     * Link code "002" opens the URL inside the web view when it shares scheme, host and port with
     * the base URL, and in an outside viewer otherwise. Code "003" always opens it outside, and
     * any other code only dismisses. A missing code, or an empty or missing URL, returns before
     * the dismiss, so the popup stays open.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (pushLinkCode == null || pushLinkUrl == null || pushLinkUrl.equalsIgnoreCase(""))
                return;

            if (pushLinkCode.equalsIgnoreCase("002")) {
                if (isBaseUrl(pushLinkUrl)) {
                    if (webView != null) {
                        webView.loadUrl(pushLinkUrl);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushLinkUrl));
                    startActivity(intent);
                }
            } else if (pushLinkCode.equalsIgnoreCase("003")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushLinkUrl));
                startActivity(intent);
            }
            pushPopup.dismiss();
        }
    };
    /**
     * Set by showPushPopup and read by popupClickListener when the popup's OK is tapped.
     */
    String pushLinkCode, pushLinkUrl;
    UpdateVersionDialog popup;

    /**
     * Scheme and host compare case-insensitively and ports compare exactly. Uri.getPort returns -1
     * when no port is written, so a URL with an explicit default port does not match one without a
     * port.
     */
    public static boolean isBaseUrl(String url) {
        Uri base = Uri.parse(UrlConstants.getBaseUrl());
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    /**
     * An intent without extras, or without pushUseInPopup, is ignored. When the key is present the
     * badge is reset to 0 even if no popup follows, and "N" stops there. Otherwise the link data
     * is stored and any popup already showing is replaced.
     */
    private void showPushPopup(Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getStringExtra("pushUseInPopup") == null) {
                return;
            }

            AppUtils.updateBadgeCount(MainActivity.this, 0);

            if (intent.getStringExtra("pushUseInPopup").equalsIgnoreCase("N")) {
                return;
            }

            pushLinkCode = intent.getStringExtra("pushDataLinkCode");
            pushLinkUrl = intent.getStringExtra("pushDataLinkUrl");

            if (pushPopup != null && pushPopup.isShowing()) {
                pushPopup.dismiss();
            }

            pushPopup = new InAppPopupDialog(
                    this, intent);

            pushPopup.okListener = popupClickListener;

            pushPopup.show();
        }
    }

    /**
     * Any other status value also falls back to the server error texts.
     */
    private void showErrorDialog(int status) {
        int msgResId = R.string.popup_msg_server_error;
        int titleResId = R.string.popup_title_server_error;

        // statusNetworkError selects the network error texts, and statusServerError keeps the
        // server error defaults set above.
        switch (status) {
            case statusNetworkError:
                msgResId = R.string.popup_msg_network_error;
                titleResId = R.string.popup_title_network_error;
                break;
            case statusServerError:
                // NOTE: This is already set to default.
                break;
        }

        showErrorPopup(titleResId, msgResId);
    }

    /* Utilities */
    private final static class MainHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case msgTypeHideCoachMark:
                    ((AnimationDrawable) activity.coachmarkView.getBackground()).stop();
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    // fillAfter keeps the coachmark at alpha 0 once the 500 ms fade ends.
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    activity.coachmarkView.startAnimation(anim);
                    break;

                case msgTypeSettingViewLoad:
                    activity.setupSettingWebView();
                    break;
                case msgTypeCheckVersionDelay:
                    // On M and later without phone-state permission, an in-layout explanation is
                    // shown when a rationale is due or on the first run. Its button sets
                    // APP_FIRST_RUN and requests the permission, and onRequestPermissionsResult
                    // continues to setupWebView. If permission is missing and neither condition
                    // holds, setupWebView runs without refreshing the number.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) || !PreferenceUtils.getBoolean(activity, PreferenceUtils.Key.APP_FIRST_RUN)) {
                            final View permissionView = activity.findViewById(R.id.view_permissioin);
                            permissionView.setVisibility(View.VISIBLE);

                            final View btn = activity.findViewById(R.id.btn_permission);
                            btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    permissionView.setVisibility(View.GONE);
                                    PreferenceUtils.putBoolean(activity, PreferenceUtils.Key.APP_FIRST_RUN, true);

                                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                                }
                            });
                            return;
                        }
                    } else {
                        activity.updateCtnPreference();
                    }
                    activity.setupWebView();
                    break;
                case msgTypeSplashErrorView:
                    // The timeout fired before any qualifying page finished, so the server error
                    // is shown and a version check still running is cancelled.
                    activity.showErrorDialog(statusServerError);

                    if (activity.versionCheckTask != null) {
                        activity.versionCheckTask.cancel(true);
                    }
                    break;

                case msgTypeBackKeyReset:
                    backPressed = false;
                    break;
            }
        }
    }

    private final class VersionCheckTask extends AsyncTask<Context, Void, Integer> {
        private boolean isForceUpdate = false;

        @Override
        protected final Integer doInBackground(Context... params) {
            // 0 lets startup continue and 1 means an update is available. Every other value is
            // handled as a failed check.
            return AppUtils.compareAppVersion(params[0]);
        }

        @Override
        protected final void onPostExecute(Integer result) {
            // The result may arrive after the user has left, and no dialog or navigation should
            // start then.
            if (isFinishing()) {
                return;
            }
            switch (result) {
                case 0:
                    // The 3 s delay lets onNewIntent remove this step when a widget settings
                    // intent arrives.
                    handler.sendEmptyMessageDelayed(msgTypeCheckVersionDelay, 3000);
                    break;

                case 1:
                    // A forced check opens the store page and finishes, so the app cannot continue
                    // on the old version.
                    if (isForceUpdate) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                        finish();

                    } else {
                        if (popup != null && popup.isShowing())
                            popup.dismiss();
                        popup = new UpdateVersionDialog(MainActivity.this);
                        popup.clickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                popup.dismiss();

                                switch (v.getId()) {
                                    case R.id.btn_cancel:
                                        // Declining the update continues startup as if the
                                        // versions matched.
                                        handler.sendEmptyMessageDelayed(msgTypeCheckVersionDelay, 3000);
                                        break;
                                    case R.id.btn_ok:
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                        startActivityForResult(intent, requestCodeStoreUpdate);
                                        break;
                                    case R.id.btn_notify:
                                        // No action
                                        break;
                                }
                            }
                        };
                        popup.show();
                    }

                    break;

                default:
                    if (isForceUpdate) {
                        finish();
                    } else {
                        // Title 0 marks this popup for showErrorPopup: its error button reruns the
                        // check as forced. A second failure then finishes the activity, because
                        // the default branch sees isForceUpdate true.
                        showErrorPopup(0, R.string.popup_msg_error_version);
                    }

            }
        }
    }

    /**
     * This and requestCodeStoreUpdate share the value 1. They arrive through different callbacks,
     * onRequestPermissionsResult and onActivityResult, so they do not collide.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    private final static int requestCodeStoreUpdate = 1;

    /**
     * isFinishing is read before the old popup is replaced, and the new one is only shown if the
     * activity was not finishing. The error button dismisses the popup and retries only when
     * titleRes is 0. Network and server errors just close, leaving the splash in place.
     */
    private void showErrorPopup(int titleRes, int msgRes) {
        boolean isFinished = isFinishing();

        if (popup != null && popup.isShowing())
            popup.dismiss();
        popup = new UpdateVersionDialog(MainActivity.this);
        popup.errorMode = true;
        popup.titleRes = titleRes;
        popup.messageRes = msgRes;
        popup.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();

                switch (v.getId()) {
                    case R.id.btn_error:
                        if (titleRes == 0) {
                            checkAppVersion(true);
                        }
                        break;
                }
            }
        };

        if (!isFinished)
            popup.show();
    }

}
