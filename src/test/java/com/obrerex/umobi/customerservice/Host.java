package com.obrerex.umobi.customerservice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.notification.DataUsageNotifier;
import com.obrerex.umobi.customerservice.webview.AutoLoginTask;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.BaseCustomerServiceWidget;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;

import carrier.CarrierServer;

/** What the host (Android, its WebView and the user) does around the app in the tests. */
public final class Host {
    public static final String DATA = "stubs/server/carrier/carrier-data.txt";
    /** An image served locally: one of the app's own placeholders. */
    public static final String IMAGE = Paths.get("src/main/res/drawable/intro_page1.png").toUri().toString();

    /** The WebView as Robolectric has it, plus the last postUrl (which Robolectric ignores). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postedUrl;
        public String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The carrier stand-in of one test: a new app process and the server before it, stopped after. */
    public static class Carrier extends ExternalResource {
        private CarrierServer server;

        @Override
        protected void before() throws Throwable {
            server = server();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * A new app process, and the carrier stand-in started with its data file's text changed as given
     * and the app routed to it.
     */
    public static CarrierServer server(String... replacements) throws IOException, ReflectiveOperationException {
        newProcess();
        String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("carrier", ".txt");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        CarrierServer server = new CarrierServer(0, file);
        CarrierServer.route("m.carrier.example", server.port());
        // AsyncTasks run at once, their results then wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /**
     * A new app process: Robolectric keeps the app's classes between the tests of a JVM, so the
     * statics that a real run starts without are cleared.
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (String field : new String[] { "instance", "notification", "usageData" }) {
            setStatic(DataUsageNotifier.class, field, null);
        }
        DataUsageNotifier.lastRefreshTime = 0;
        setStatic(BaseCustomerServiceWidget.class, "lastUpdateTime", 0L);
        setStatic(BaseCustomerServiceWidget.class, "widgetUsage", null);
        BaseCustomerServiceWidget.updateMode = 2;
        setStatic(MainActivity.class, "backPressed", false);
        AutoLoginTask.loadLatch = null;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Android makes a new receiver for each broadcast (Robolectric reuses one). */
    public static void deliver(BroadcastReceiver receiver, String action) {
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
        idle();
    }

    /**
     * Android makes a new manifest receiver for each broadcast, Robolectric keeps one instance (and
     * a widget provider runs its update task once): the app's receivers are renewed before the
     * looper runs.
     */
    private static void renewReceivers() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass().getName().startsWith("com.obrerex.")) {
                try {
                    wrapper.broadcastReceiver = wrapper.broadcastReceiver.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void idle() {
        renewReceivers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        renewReceivers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The WebView finished loading url: the carrier's page set its cookies (as a WebView stores
     * them) and the client hears of the finished page.
     */
    public static void pageFinished(MainActivity activity, String url) {
        CookieManager.getInstance().setCookie(UrlConstants.getBaseUrl(), "PCID=pc7731");
        CookieManager.getInstance().setCookie(UrlConstants.getBaseUrl(), "WEBSESSION=" + UUID.randomUUID());
        WebView webView = activity.findViewById(R.id.webview_main);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    /** The 3 s start delay, then the user answers the phone-state explanation and request. */
    public static void passPermission(MainActivity activity, boolean grant) {
        idleFor(3000);
        activity.findViewById(R.id.btn_permission).performClick();
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
    }
}
