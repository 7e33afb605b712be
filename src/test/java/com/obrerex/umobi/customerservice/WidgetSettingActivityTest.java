package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.obrerex.umobi.customerservice.activity.WidgetSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingActivityTest {
    @Test
    public void previewShowsTheWidgetTypeOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetSettingActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("CURRENT_WIDGET_TYPE", 1);
        WidgetSettingActivity activity = Robolectric.buildActivity(WidgetSettingActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_2_1_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widget_1_1_layout).getVisibility());
    }
}
