package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.activity.PushPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPopupActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A push as it arrives: the bundle "data" holds the message's JSON under "push". */
    static Intent push(String json) {
        Bundle data = new Bundle();
        data.putString("push", json);
        return new Intent(RuntimeEnvironment.getApplication(), PushPopupActivity.class).putExtra("data", data);
    }

    @Test
    public void testModeListsTheDataAndCancelFinishes() {
        Intent intent = push("{\"title\":\"공지\",\"popupYn\":\"N\"}").putExtra("pushDataTest", true);
        PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, intent).setup().get();
        assertEquals("[push]title : 공지\n[push]popupYn : N\n",
                ((TextView) activity.findViewById(R.id.text_body)).getText().toString());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
