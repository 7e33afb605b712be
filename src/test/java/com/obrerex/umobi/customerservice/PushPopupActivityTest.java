/*
 * Launches PushPopupActivity with a push whose JSON rides in a Bundle and checks what it posts,
 * shows and starts. With historyYn "Y" it posts notification id 308071 and a badge broadcast. That
 * notification reopens MainActivity with the push extras that MainPageTest's pushIntent builds.
 * With popupYn "Y" it finishes at once; with "N" it shows the popup itself, whose OK starts
 * MainActivity and whose close and cancel buttons finish it.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.activity.PushPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A push as it arrives: the bundle "data" holds the message's JSON under "push". */
    static Intent push(String json) {
        Bundle data = new Bundle();
        data.putString("push", json);
        return new Intent(RuntimeEnvironment.getApplication(), PushPopupActivity.class).putExtra("data", data);
    }

    /**
     * Fields are set in source order, so context is already assigned when this shadow is taken.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private static PushPopupActivity open(Intent intent) {
        // setup() runs onCreate with the intent, so posting and showing happen before the activity
        // is returned.
        return Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
    }

    @Test
    public void historyPushPostsNotificationThatOpensTheApp() throws Exception {
        PushPopupActivity activity = open(push("{\"title\":\"요금 안내\",\"notiBody\":\"이번 달 요금\",\"body\":\"이번 달 요금은 3만원\","
                + "\"dataType\":\"T\",\"linkCode\":\"002\",\"linkUrl\":\"https://m.carrier.example/bill.mcc\","
                + "\"popupYn\":\"Y\",\"historyYn\":\"Y\"}"));
        // The title becomes the notification title, while the full body (not notiBody) travels on
        // as pushDataBody.
        Notification notification = notifications.getNotification(308071);
        assertEquals("요금 안내", notification.extras.getString(Notification.EXTRA_TITLE));
        // The first broadcast is the badge update, with count 1 after this single push.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        Intent main = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Y", main.getStringExtra("pushUseInPopup"));
        assertEquals("이번 달 요금은 3만원", main.getStringExtra("pushDataBody"));
        assertEquals("https://m.carrier.example/bill.mcc", main.getStringExtra("pushDataLinkUrl"));
        // popupYn "Y" leaves the popup to MainActivity, so this activity finishes without any
        // click.
        assertTrue(activity.isFinishing());

        // a second push replaces the notification, which then opens the second push
        open(push("{\"title\":\"로밍 안내\",\"notiBody\":\"로밍 요금\",\"body\":\"로밍 요금은 하루 1만원\",\"popupYn\":\"Y\",\"historyYn\":\"Y\"}"));
        main = shadowOf(notifications.getNotification(308071).contentIntent).getSavedIntent();
        assertEquals("로밍 요금은 하루 1만원", main.getStringExtra("pushDataBody"));
    }

    @Test
    public void popupOkOpensTheAppAndCloseFinishes() {
        String json = "{\"title\":\"공지\",\"notiBody\":\"점검 안내\",\"popupYn\":\"N\",\"historyYn\":\"N\"}";
        // the phone is on vibrate (Robolectric's device has no default ringtone to play)
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        PushPopupActivity activity = open(push(json));
        assertEquals("점검 안내", ((TextView) activity.findViewById(R.id.text_body)).getText().toString());
        activity.findViewById(R.id.btn_ok).performClick();
        // OK passes popupYn on as pushUseInPopup, here "N".
        assertEquals("N", shadowOf(activity).getNextStartedActivity().getStringExtra("pushUseInPopup"));
        assertTrue(activity.isFinishing());

        // A fresh activity is opened, since the first one already finished through OK.
        activity = open(push(json));
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imagePushPostsBigPictureAndShowsTheImage() {
        // The image at Host.IMAGE goes both into the notification's big picture and into the
        // popup's image view.
        PushPopupActivity activity = open(push("{\"title\":\"이벤트\",\"notiBody\":\"경품\",\"imageUrl\":\"" + Host.IMAGE
                + "\",\"historyYn\":\"Y\"}"));
        assertTrue(notifications.getNotification(308071).extras.get(Notification.EXTRA_PICTURE) != null);
        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void testModeListsTheDataAndCancelFinishes() {
        // In test mode the body lists each key of the JSON as "[push]key : value" with a line
        // break, in the JSON's order.
        Intent intent = push("{\"title\":\"공지\",\"popupYn\":\"N\"}").putExtra("pushDataTest", true);
        PushPopupActivity activity = open(intent);
        assertEquals("[push]title : 공지\n[push]popupYn : N\n",
                ((TextView) activity.findViewById(R.id.text_body)).getText().toString());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
