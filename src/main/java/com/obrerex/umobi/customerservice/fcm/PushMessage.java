/*
 * Turns a push delivered in an Intent into public fields. The Bundle extra "data" carries a JSON
 * string under "push", and its keys are copied with optString, so a missing key becomes an empty
 * string. The Y/N flags become booleans, and a link counts only when both its code and its URL are
 * non-empty. If an image URL is present, the bitmap is downloaded on a second thread that the
 * caller blocks on, so the image is ready when initWithIntent returns.
 */
package com.obrerex.umobi.customerservice.fcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.obrerex.umobi.customerservice.utils.AppUtils;

import org.json.JSONObject;

/**
 * A push as it arrives: the intent's Bundle extra "data" holds under "push" a JSON object with the
 * message's fields.
 */
public class PushMessage {
    public String title;
    public String notiBody;
    public String body;
    /** T text, I image, W web (body is the URL) */
    public String dataType;
    public String imageUrl;
    public String linkCode;
    public String linkUrl;
    public boolean popupEnabled;
    public boolean hasHistory;
    public boolean hasLink;
    public boolean hasNotiImage;
    public Bitmap bitmap;

    public void initWithIntent(Intent intent) {
        Bundle data = intent.getBundleExtra("data");
        JSONObject push;
        // A missing extra, a missing "push" key or malformed JSON ends the method here and leaves
        // every field at its previous value.
        try {
            push = new JSONObject(data.getString("push"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        title = push.optString("title");
        notiBody = push.optString("notiBody");
        body = push.optString("body");
        dataType = push.optString("dataType");
        imageUrl = push.optString("imageUrl");
        linkCode = push.optString("linkCode");
        linkUrl = push.optString("linkUrl");
        // The test ignores case, so "y" also counts; any other value, including an absent key,
        // gives false.
        popupEnabled = "Y".equalsIgnoreCase(push.optString("popupYn"));
        hasHistory = "Y".equalsIgnoreCase(push.optString("historyYn"));
        hasLink = !TextUtils.isEmpty(linkCode) && !TextUtils.isEmpty(linkUrl);

        if (!TextUtils.isEmpty(imageUrl)) {
            // the notification image is loaded up front and waited for
            Thread imgThread = new Thread() {
                @Override
                public final void run() {
                    try {
                        bitmap = AppUtils.downloadBitmap(imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            imgThread.start();
            try {
                imgThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // False when there was no image URL, or when the download threw or returned null.
        hasNotiImage = bitmap != null;
    }
}
