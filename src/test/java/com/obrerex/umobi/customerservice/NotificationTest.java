/*
 * Checks the ongoing usage notification, id 9999, that AppUtils.refreshNotification and
 * ServiceNotificationReceiver post. Each test stores a phone number, triggers a refresh, then
 * applies the notification's RemoteViews into real views to see which of five areas shows and what
 * it reads. The tests expect each number to lead to one outcome: 01012345678 shows remaining
 * amounts, 01098765432 used amounts, 01055556666 a flat-rate note, and 01000000000 an error.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.notification.ServiceNotificationReceiver;
import com.obrerex.umobi.customerservice.utils.AppUtils;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The action the receiver takes as a tap on the notification.
     */
    static final String REFRESH = "com.obrerex.umobi.customerservice.service.update";
    @Rule
    public final Host.Carrier carrier = new Host.Carrier();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void switchOn() {
        PreferenceUtils.putBoolean(context, PreferenceUtils.Key.NOTI_ALRAM, true);
    }

    /** The usage notification as the status bar shows it. */
    private View shown() {
        // Each call reads the notification as currently posted, so tests call it again after every
        // change rather than keeping the view.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(9999);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // Applying contentView inside a FrameLayout parent gives the inflated views with the
        // visibilities and texts the receiver set.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static void assertShown(View view, int area) {
        // Exactly the given area must be visible and the other four gone; an id outside this list
        // would expect all five gone.
        for (int id : new int[] { R.id.noti_loading_area, R.id.noti_normal_bottom, R.id.noti_use_bottom,
                R.id.noti_error_area, R.id.noti_info_area }) {
            assertEquals(id == area ? View.VISIBLE : View.GONE, view.findViewById(id).getVisibility());
        }
    }

    private void refresh(String number) {
        // The number is stored before refreshing because the fetch reads it from preferences.
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, number);
        AppUtils.refreshNotification(context);
        Host.idle();
    }

    @Test
    public void refreshShowsAmountsAndATapWithinAMinuteShowsInfoFor2s() {
        refresh("01012345678");
        assertShown(shown(), R.id.noti_normal_bottom);
        assertEquals("6.5GB", ((TextView) shown().findViewById(R.id.title_data)).getText().toString());
        // 6.5 GB of 10 GB left: the bar is 65 % full
        ProgressBar data = shown().findViewById(R.id.progress_data);
        // 6.5 GB left of 10 GB: progress times 100 over max gives 65 with integer division.
        assertEquals(65, data.getProgress() * 100 / data.getMax());

        // A tap soon after the refresh does not fetch; it shows the info area, and 2000 ms later
        // the normal area comes back.
        Host.deliver(new ServiceNotificationReceiver(), REFRESH);
        assertShown(shown(), R.id.noti_info_area);
        Host.idleFor(2000);
        assertShown(shown(), R.id.noti_normal_bottom);

        // a minute on, a tap fetches again
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01098765432");
        // 2000 ms plus these 58000 ms puts the next tap 60000 ms after the fetch. That tap fetches
        // again and picks up the new number's used amounts.
        Host.idleFor(58000);
        Host.deliver(new ServiceNotificationReceiver(), REFRESH);
        assertShown(shown(), R.id.noti_use_bottom);
    }

    @Test
    public void otherPlanShowsUsedAmounts() {
        refresh("01098765432");
        assertShown(shown(), R.id.noti_use_bottom);
        assertEquals("95분", ((TextView) shown().findViewById(R.id.title_use_call)).getText().toString());
    }

    @Test
    public void bootRefreshesTheNotification() {
        PreferenceUtils.putString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER, "01055556666");
        // Boot alone posts the notification; the flat-rate number shows "무제한" for calls and the
        // home_mobile_call note.
        Host.deliver(new ServiceNotificationReceiver(), Intent.ACTION_BOOT_COMPLETED);
        assertEquals("무제한", ((TextView) shown().findViewById(R.id.title_call)).getText().toString());
        assertEquals(View.VISIBLE, shown().findViewById(R.id.home_mobile_call).getVisibility());
        // Refreshing with a metered number hides the note again on the same notification.
        refresh("01012345678");
        assertEquals(View.GONE, shown().findViewById(R.id.home_mobile_call).getVisibility());
    }

    @Test
    public void failedFetchShowsError() {
        // A number with no data behind it shows the error area and nothing else.
        refresh("01000000000");
        assertShown(shown(), R.id.noti_error_area);
    }
}
