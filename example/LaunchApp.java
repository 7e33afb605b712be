/*
 * The README's start command: mvn -B -q test -Dtest=LaunchApp
 * Launches the app under Robolectric against the carrier-server stand-in and does the host's part
 * only (the launcher, the clock, the user's answer to the permission request, the WebView reporting
 * its first page), printing what the screen shows at each step. The app's own classes do the rest.
 */
package com.obrerex.umobi.customerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.webview.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import carrier.CarrierServer;

/**
 * Runs under Robolectric with the PostingWebView shadow installed, so show can also print the URL
 * the app passed to postUrl, which the plain WebView shadow does not keep.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PostingWebView.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        CarrierServer server = Host.server();
        System.out.println("carrier stand-in: http://127.0.0.1:" + server.port() + " (for https://m.carrier.example)");

        // An intent like the home screen's launcher intent, aimed explicitly at MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup drives create, start and resume, but work posted to the main looper has not run
        // yet, so step 1 prints the first frame.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        show("1. launched", activity);

        // Running the queued looper tasks delivers the version check's result, which the inline
        // AsyncTask executor left waiting there.
        Host.idle();
        show("2. version check answered", activity);

        // Advances the paused main looper's clock by 3000 ms so that posts delayed by up to that
        // much run.
        Host.idleFor(3000);
        show("3. after the 3 s start delay", activity);

        // passPermission idles another 3000 ms itself, then clicks the permission button and drops
        // the system dialog's started activity. It then grants READ_PHONE_STATE and calls
        // onRequestPermissionsResult with request code 1.
        Host.passPermission(activity, true);
        show("4. phone-state permission granted", activity);

        // Stores two cookies for the base URL as the page would, then calls the client's
        // onPageFinished directly, since Robolectric loads no pages.
        Host.pageFinished(activity, UrlConstants.getLoginFormUrl());
        show("5. WebView reports " + UrlConstants.getLoginFormUrl() + " finished", activity);
        // Stopped by hand because this class uses no Carrier rule.
        server.stop();
    }

    /**
     * Prints one step: the views of the latest dialog if it is showing, otherwise the activity's
     * views, then the web view's last loaded URL. The posted URL is printed only once postUrl has
     * been called.
     */
    private static void show(String step, Activity activity) {
        StringBuilder screen = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        describe(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                screen);
        WebView webView = activity.findViewById(R.id.webview_main);
        Host.PostingWebView web = Shadow.extract(webView);
        System.out.println("\n" + step + "\n  screen:" + screen + "\n  web view loaded: " + web.getLastLoadedUrl()
                + (web.postedUrl == null ? "" : "\n  web view posted to: " + web.postedUrl));
    }

    /** The visible views with an id, with their texts and images. */
    private static void describe(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's resource ids, are printed by entry
        // name. For example 0x7f0a0012 >>> 24 is 0x7f; View.NO_ID (-1) fails the first test.
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            out.append("\n    ").append(view.getResources().getResourceEntryName(view.getId()))
                    .append(view.isSelected() ? " (selected)" : "");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // An image is named only when Robolectric recorded the drawable's source resource id.
        // Drawables made some other way report 0 and are left out.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0) {
            out.append(" [").append(view.getResources()
                    .getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())).append(']');
        }
        // Children are visited depth first in child order, so the printout follows the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
