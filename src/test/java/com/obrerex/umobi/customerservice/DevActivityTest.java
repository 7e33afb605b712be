/*
 * Checks DevActivity's server picker. A button opens a list of server addresses, the last entry
 * opens a second dialog with a text field, and the picked or typed address appears in a text view.
 * The confirm button stores it under MAIN_URL and finishes the activity, while an empty address
 * only shows a toast.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.DevActivity;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevActivityTest {
    /**
     * Field initializer, so JUnit builds a fresh, already resumed activity for each test method.
     */
    private final DevActivity activity = Robolectric.buildActivity(DevActivity.class).setup().get();

    private String server() {
        return ((TextView) activity.findViewById(R.id.textview_server_url)).getText().toString();
    }

    /** Picks the list's item; the last one, "기타", asks for an address, typed here. */
    private void choose(int item, String typed) {
        activity.findViewById(R.id.btn_server_change).performClick();
        // Items are indexed from 0; the tests use index 4 for the entry that asks for a typed
        // address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        if (typed != null) {
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText(typed);
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs what the clicks posted to the main looper, after renewing the app's receivers.
        Host.idle();
    }

    @Test
    public void chosenOrTypedServerIsStoredOnOk() {
        // Before any pick, the text view shows this address.
        assertEquals("https://m.service.example", server());
        choose(1, null);
        assertEquals("https://dev.service.example", server());
        // The typed address replaces the one picked before.
        choose(4, "https://m.carrier.example");
        assertEquals("https://m.carrier.example", server());
        activity.findViewById(R.id.button).performClick();
        assertEquals("https://m.carrier.example", PreferenceUtils.getString(activity, PreferenceUtils.Key.MAIN_URL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyAddressShowsToastAndStays() {
        choose(4, "");
        activity.findViewById(R.id.button).performClick();
        assertEquals("서버주소를선택하세요", ShadowToast.getTextOfLatestToast());
        // The activity stays open, so the user can pick again.
        assertFalse(activity.isFinishing());
    }
}
