/*
 * Drives the 1x1 and 2x1 widget providers through broadcasts and checks their RemoteViews through
 * ShadowAppWidgetManager. Most tests place a widget, store a number and deliver FORCE, then read
 * which of seven areas is visible and what it shows. Other tests cover the configure activity
 * saving a style, the boot-time refresh alarm, and buttons and taps starting MainActivity.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.activity.WidgetSettingActivity;

import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.JsBridge;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget2x1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The action that makes a provider update its widgets now.
     */
    static final String FORCE = "com.obrerex.umobi.customerservice.widget.action.update.force";
    @Rule
    public final Host.Carrier carrier = new Host.Carrier();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from context, which is set on the line above in field order.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /**
     * The last widget placed; tests read its view again after later deliveries.
     */
    private int id;

    /** Places the widget, stores the number (if any) and forces an update. */
    private View widget(String number, AppWidgetProvider provider, int layout) {
        // The number is stored before FORCE because the update reads it; an empty string leads to
        // the login area.
        id = widgets.createWidget(provider.getClass(), layout);
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, number);
        Host.deliver(provider, FORCE);
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void assertShown(View widget, int area) {
        // Exactly the given area must be visible and the other six gone.
        for (int id : new int[] { R.id.widget_loading_area, R.id.widget_normal_area, R.id.widget_use_area,
                R.id.widget_data_only_area, R.id.widget_error_area, R.id.widget_login_area, R.id.widget_refresh_area }) {
            assertEquals(id == area ? View.VISIBLE : View.GONE, widget.findViewById(id).getVisibility());
        }
    }

    @Test
    public void savedStyleReachesTheWidget() {
        int id = widgets.createWidget(CustomerServiceWidget1x1.class, R.layout.widget_1x1);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, CustomerServiceWidget1x1.class);
        // Registers the provider for the id so the saved style can be applied to this widget.
        widgets.putWidgetInfo(id, info);
        // the home screen starts the configure activity with the new widget's id
        Intent configure = new Intent(context, WidgetSettingActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<WidgetSettingActivity> setting = Robolectric.buildActivity(WidgetSettingActivity.class, configure).setup();
        Activity activity = setting.get();
        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.radio_btn_2);
        ((SeekBar) activity.findViewById(R.id.alpha_seekbar)).setProgress(30);
        ((RadioGroup) activity.findViewById(R.id.color_radio_group)).check(R.id.color_radio_btn_4);
        activity.findViewById(R.id.button_ok).performClick();
        // Idled so the widget update posted by OK has run before its view is read.
        Host.idle();

        // The configure activity must return RESULT_OK with the same widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ImageView background = widgets.getViewFor(id).findViewById(R.id.background_img);
        assertEquals(R.drawable.widget_bg_black, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(255 * 70 / 100, background.getImageAlpha());
        assertEquals(0xffff2d76, ((TextView) widgets.getViewFor(id).findViewById(R.id.title_data)).getCurrentTextColor());
    }

    @Test
    public void bootSchedulesTheRefreshAlarm() throws Exception {
        // A stored interval of 4 gives the daily repeat the test checks: 24 × 60 × 60 × 1000 ms.
        PreferenceUtils.putInt(context, PreferenceUtils.Key.WIDGET_UPDATE_INTERVAL, 4);
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01012345678");
        id = widgets.createWidget(CustomerServiceWidget1x1.class, R.layout.widget_1x1);
        Host.deliver(new CustomerServiceWidget1x1(), Intent.ACTION_BOOT_COMPLETED);
        // Boot on both providers leaves one alarm, not two.
        Host.deliver(new CustomerServiceWidget2x1(), Intent.ACTION_BOOT_COMPLETED);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(24 * 60 * 60 * 1000L, alarm.interval);
        // Until the alarm fires, the widget stays in its loading area.
        assertShown(widgets.getViewFor(id), R.id.widget_loading_area);

        alarm.operation.send();
        Host.idle();
        assertShown(widgets.getViewFor(id), R.id.widget_normal_area);
        // the page turns the refresh off
        new JsBridge(context).setWidgetUpdateInterval(0);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void loginButtonOpensTheWidgetLoginPage() {
        // With no number the widget shows its login button. MainActivity started from it loads the
        // widget login URL once the permission step is answered.
        widget("", new CustomerServiceWidget1x1(), R.layout.widget_1x1).findViewById(R.id.btn_widget_login).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        Host.idle();
        Host.passPermission(main, false);
        assertEquals(UrlConstants.getWidgetLoginUrl(), shadowOf((WebView) main.findViewById(R.id.webview_main)).getLastLoadedUrl());
    }

    @Test
    public void flatRateShowsRemainingAmounts() {
        // calls 무제한 and messages 기본제공: the note instead of both bars on the 2x1
        View widget = widget("01055556666", new CustomerServiceWidget2x1(), R.layout.widget_2x1);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.home_mobile_call).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progress_call).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progress_message).getVisibility());

        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01012345678");
        // A new FORCE on the same widget redraws it, so its view is read again.
        Host.deliver(new CustomerServiceWidget2x1(), FORCE);
        widget = widgets.getViewFor(id);
        assertShown(widget, R.id.widget_normal_area);
        assertEquals("6.5GB", text(widget, R.id.title_data));
        assertEquals("180분", text(widget, R.id.title_call));
        assertEquals("150건", text(widget, R.id.title_message));
        // With metered calls and messages the flat-rate note hides and both bars come back.
        assertEquals(View.GONE, widget.findViewById(R.id.home_mobile_call).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress_call).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress_message).getVisibility());
    }

    @Test
    public void otherPlanShowsUsedAmounts() {
        View widget = widget("01098765432", new CustomerServiceWidget1x1(), R.layout.widget_1x1);
        assertShown(widget, R.id.widget_use_area);
        assertEquals("2.1GB", text(widget, R.id.title_use_data));
        assertEquals("95분", text(widget, R.id.title_use_call));
    }

    @Test
    public void noNumberShowsLogin() {
        // An empty number shows only the login area.
        assertShown(widget("", new CustomerServiceWidget1x1(), R.layout.widget_1x1), R.id.widget_login_area);
    }

    @Test
    public void unknownNumberShowsError() {
        // A number with no data behind it shows only the error area.
        assertShown(widget("01000000000", new CustomerServiceWidget1x1(), R.layout.widget_1x1), R.id.widget_error_area);
    }

    @Test
    public void oneByOneTapWithoutAutoLoginAndHomeOpenTheApp() {
        CustomerServiceWidget1x1 provider = new CustomerServiceWidget1x1();
        widget("01012345678", provider, R.layout.widget_1x1);
        // Without AUTO_LOGIN stored, tapping the 1x1 widget opens MainActivity, and so does its
        // home button.
        Host.deliver(provider, provider.getActionName());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        widgets.getViewFor(id).findViewById(R.id.button_home).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void secondTapWithinThrottleShowsRefreshNoticeFor2s() {
        CustomerServiceWidget2x1 provider = new CustomerServiceWidget2x1();
        widget("01012345678", provider, R.layout.widget_2x1);
        // A tap right after the forced update does not fetch; the 2x1 shows its refresh area, and
        // 2000 ms later the normal area again.
        Host.deliver(provider, provider.getActionName());
        assertShown(widgets.getViewFor(id), R.id.widget_refresh_area);
        Host.idleFor(2000);
        assertShown(widgets.getViewFor(id), R.id.widget_normal_area);
    }
}
