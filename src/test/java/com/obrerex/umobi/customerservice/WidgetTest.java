package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget1x1;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget2x1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import carrier.CarrierServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static final String FORCE = "com.obrerex.umobi.customerservice.widget.action.update.force";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    private CarrierServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int id;

    /** Places the widget, stores the number (if any) and forces an update. */
    private View widget(String number, AppWidgetProvider provider, int layout) {
        id = widgets.createWidget(provider.getClass(), layout);
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, number);
        Host.deliver(provider, FORCE);
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static void assertShown(View widget, int area) {
        for (int id : new int[] { R.id.widget_loading_area, R.id.widget_normal_area, R.id.widget_use_area,
                R.id.widget_data_only_area, R.id.widget_error_area, R.id.widget_login_area, R.id.widget_refresh_area }) {
            assertEquals(id == area ? View.VISIBLE : View.GONE, widget.findViewById(id).getVisibility());
        }
    }

    @Test
    public void flatRateShowsRemainingAmounts() {
        View widget = widget("01012345678", new CustomerServiceWidget1x1(), R.layout.widget_1x1);
        assertShown(widget, R.id.widget_normal_area);
        assertEquals("6.5GB", text(widget, R.id.title_data));
        assertEquals("180분", text(widget, R.id.title_call));
        assertEquals("150건", text(widget, R.id.title_message));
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
        assertShown(widget("", new CustomerServiceWidget1x1(), R.layout.widget_1x1), R.id.widget_login_area);
    }

    @Test
    public void unknownNumberShowsError() {
        assertShown(widget("01000000000", new CustomerServiceWidget1x1(), R.layout.widget_1x1), R.id.widget_error_area);
    }

    @Test
    public void secondTapWithinThrottleShowsRefreshNoticeFor2s() {
        CustomerServiceWidget2x1 provider = new CustomerServiceWidget2x1();
        widget("01012345678", provider, R.layout.widget_2x1);
        Host.deliver(provider, provider.getActionName());
        assertShown(widgets.getViewFor(id), R.id.widget_refresh_area);
        Host.idleFor(2000);
        assertShown(widgets.getViewFor(id), R.id.widget_normal_area);
    }
}
