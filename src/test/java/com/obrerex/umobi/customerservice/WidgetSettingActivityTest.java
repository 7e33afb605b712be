/*
 * The setting button on a placed 2x1 widget must open WidgetSettingActivity showing only the 2x1
 * preview. Changing the background, transparency and text colour updates that preview at once.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.WidgetSettingActivity;
import com.obrerex.umobi.customerservice.widget.CustomerServiceWidget2x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import carrier.CarrierServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingActivityTest {
    @Test
    public void settingButtonOpensThePreviewOfItsSizeWhichFollowsTheChoices() throws Exception {
        // The server runs only for the forced update that fills the widget's view, and is stopped
        // before the button is clicked.
        CarrierServer server = Host.server();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(CustomerServiceWidget2x1.class, R.layout.widget_2x1);
        Host.deliver(new CustomerServiceWidget2x1(), WidgetTest.FORCE);
        server.stop();
        widgets.getViewFor(id).findViewById(R.id.button_setting).performClick();
        // The click's intent is read from the application, then used to build the setting
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WidgetSettingActivity activity = Robolectric.buildActivity(WidgetSettingActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_2_1_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widget_1_1_layout).getVisibility());

        View background = activity.findViewById(R.id.widget_2_1_layout_bg);
        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(R.id.radio_btn_2);
        assertEquals(R.drawable.widget_bg_2x1_black, shadowOf(background.getBackground()).getCreatedFromResId());
        ((SeekBar) activity.findViewById(R.id.alpha_seekbar)).setProgress(40);
        assertEquals(255 * 60 / 100, background.getBackground().getAlpha());
        assertEquals("60%", ((TextView) activity.findViewById(R.id.alpha_seekbar_txt2)).getText().toString());
        ((RadioGroup) activity.findViewById(R.id.color_radio_group)).check(R.id.color_radio_btn_1);
        assertEquals(0xffffffff, ((TextView) activity.findViewById(R.id.widget_2_1_txt1)).getCurrentTextColor());
    }
}
