package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obrerex.umobi.customerservice.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_error).getVisibility());
    }
}
