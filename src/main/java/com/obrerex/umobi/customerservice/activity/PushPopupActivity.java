/*
 * Turns an incoming push, unpacked by PushMessage from the launching intent, into a system
 * notification and a small popup window. When hasHistory is set, onCreate posts a notification,
 * with a big picture when an image is attached, and raises the badge count by one. It normally
 * finishes at once, but if the screen was off it stays over the lock screen and onResume closes it
 * after seven seconds. Without hasHistory it only sounds or vibrates and shows the popup. Both the
 * notification tap and the OK button open MainActivity through buildMainIntent.
 */
package com.obrerex.umobi.customerservice.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.fcm.PushMessage;
import com.obrerex.umobi.customerservice.utils.AppUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PushPopupActivity extends Activity implements View.OnClickListener {

    /**
     * Parsed in onCreate and read again by onResume and buildMainIntent, so it must be set before
     * either of them runs.
     */
    private PushMessage pushMessage;

    /**
     * Cleared only when a hasHistory message arrives while the screen is off, which keeps the
     * popup alive until the delayed finish or a button tap.
     */
    private boolean finishAfterNotify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.pushMessage = new PushMessage();
        this.pushMessage.initWithIntent(getIntent());

        // Example: screen off with hasHistory true gives finishAfterNotify false plus the
        // lock-screen flags; with the screen on the default true stays, and the activity finishes
        // right after notifying.
        if (!isScreenAwake() && this.pushMessage.hasHistory) {
            this.finishAfterNotify = false;
            // show over the lock screen and turn the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // A test launch skips the notification, sound and vibration and only lists the raw
        // payload.
        if (getIntent().getBooleanExtra("pushDataTest", false)) {
            setContentView(R.layout.activity_dialog_test);
            showDebugData();
        } else {
            if (this.pushMessage.hasHistory) {
                NotificationCompat.Builder builder;
                if (this.pushMessage.hasNotiImage) {
                    final Intent contentIntent = buildMainIntent();
                    final String title = this.pushMessage.title;
                    final String body = this.pushMessage.notiBody;
                    final Bitmap image = this.pushMessage.bitmap;

                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Both branches use request code 0, so FLAG_UPDATE_CURRENT makes a later push
                    // replace the extras held by an earlier notification's pending intent, and
                    // FLAG_ONE_SHOT lets it fire once.
                    final PendingIntent intent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder = new NotificationCompat.Builder(this, "uplussavePush")
                            .setSmallIcon(R.drawable.small_logo)
                            .setContentTitle(title)
                            .setAutoCancel(true);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // Dismissing the notification fires the intent built by
                    // AppUtils.createBadgeIntent.
                    builder = builder.setDeleteIntent(AppUtils.createBadgeIntent(this))
                            .setContentText(body)
                            .setSound(defaultSoundUri);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setContentIntent(intent);
                    // Building the style from the builder attaches it, so the big picture and
                    // expanded title apply without a separate setStyle call.
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
                    style.bigPicture(image);
                    style.setBigContentTitle(title).setSummaryText(body);
                } else {
                    final Intent contentIntent = buildMainIntent();
                    final String title = this.pushMessage.title;
                    final String body = this.pushMessage.notiBody;
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    final PendingIntent intent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder = new NotificationCompat.Builder(this, "uplussavePush")
                            .setSmallIcon(R.drawable.small_logo)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder = builder.setDeleteIntent(AppUtils.createBadgeIntent(this))
                            .setSound(defaultSoundUri);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    builder.setContentIntent(intent);
                }
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(308071, builder.build());
                // The notification above uses a fixed id, so each new push replaces the previous
                // one instead of stacking, and the OK button cancels by that same id.
                AppUtils.updateBadgeCount(this, 1);
                // finish() only schedules the close; the rest of onCreate still runs and sets the
                // layout below.
                if (this.finishAfterNotify) {
                    finish();
                }
            } else {
                // Silent mode gets neither sound nor vibration; vibrate mode gets a single 700 ms
                // buzz.
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).play();
                } else if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(700);
                }
            }
            // The image layout is chosen whenever hasNotiImage is set, in both the hasHistory and
            // plain branches.
            if (this.pushMessage.hasNotiImage) {
                setContentView(R.layout.activity_dialog_out_app_image);
                ((ImageView) findViewById(R.id.image)).setImageBitmap(this.pushMessage.bitmap);
            } else {
                setContentView(R.layout.activity_dialog_out_app_text);
            }
            ((TextView) findViewById(R.id.text_title)).setText(this.pushMessage.title);
            ((TextView) findViewById(R.id.text_body)).setText(this.pushMessage.notiBody);
        }
        // Stretches the window to the full screen width.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The null checks let one block serve layouts that lack one of these button ids.
        Button view = (Button) findViewById(R.id.btn_close);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = (Button) findViewById(R.id.btn_ok);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Only hasHistory popups time out; others stay until a button closes them, and each resume
        // posts another delayed finish.
        if (this.pushMessage.hasHistory) {
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    PushPopupActivity.this.finish();
                }
            }, 7000L);
        }
        super.onResume();
    }

    /**
     * Uses isScreenOn on KitKat and earlier, where isInteractive is unavailable. A missing
     * PowerManager counts as screen off, which sends onCreate down the lock-screen path.
     */
    private boolean isScreenAwake() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                return pm.isScreenOn();
            }
            return pm.isInteractive();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Each extra in the "data" bundle is parsed as a JSON object string, and every field becomes a
     * line such as "[key]field : value". A value that fails to parse is skipped by the empty
     * catch.
     */
    private void showDebugData() {
        TextView textView = (TextView) findViewById(R.id.text_body);
        textView.setText("");
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(this);
        Bundle extra = getIntent().getBundleExtra("data");
        for (String key : extra.keySet()) {
            try {
                String value = extra.getString(key);
                JSONObject json = new JSONObject(value);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String subKey = it.next();
                    textView.setText(textView.getText() + ("[" + key + "]" + subKey + " : " + json.getString(subKey)) + "\n");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * With popupEnabled, the message fields go along under the same extra names InAppPopupDialog
     * reads, with "pushUseInPopup" set to "Y"; otherwise only "N" is sent. It forwards body, while
     * the notification and popup show notiBody.
     */
    private Intent buildMainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (this.pushMessage.popupEnabled) {
            intent.putExtra("pushUseInPopup", "Y");
            intent.putExtra("pushDataImage", this.pushMessage.imageUrl);
            intent.putExtra("pushDataTitle", this.pushMessage.title);
            intent.putExtra("pushDataBody", this.pushMessage.body);
            intent.putExtra("pushDataType", this.pushMessage.dataType);
            // Link code and URL are sent only when hasLink is set; without them InAppPopupDialog
            // shows its single close button.
            if (this.pushMessage.hasLink) {
                intent.putExtra("pushDataLinkCode", this.pushMessage.linkCode);
                intent.putExtra("pushDataLinkUrl", this.pushMessage.linkUrl);
            }
        } else {
            intent.putExtra("pushUseInPopup", "N");
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.btn_cancel:
                finish();
                return;
            // Cancels the posted notification first, so it does not linger once the app has been
            // opened from the popup.
            case R.id.btn_ok:
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(308071);
                startActivity(buildMainIntent());
                finish();
                return;
            default:
                return;
        }
    }
}
