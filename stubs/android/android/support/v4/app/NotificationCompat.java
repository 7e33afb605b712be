/*
 * Stand-in for the support library's NotificationCompat (stubs/, see README). Its Builder builds an
 * android.app.Notification through Notification.Builder; BigPictureStyle is applied when its
 * builder builds.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

    public static class Builder {
        private final Notification.Builder builder;
        private BigPictureStyle style;

        public Builder(Context context, String channelId) {
            // Always uses the two-argument framework constructor, which exists only from API 26.
            // The support library's Builder picks the constructor by API level, so it also runs on
            // older versions, where this stub cannot.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        public Notification build() {
            if (style != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(style.picture)
                        .setBigContentTitle(style.title).setSummaryText(style.summary));
            }
            return builder.build();
        }
    }

    public static class BigPictureStyle {
        private Bitmap picture;
        private CharSequence title;
        private CharSequence summary;

        public BigPictureStyle(Builder builder) {
            builder.style = this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            this.picture = picture;
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence summary) {
            this.summary = summary;
            return this;
        }
    }
}
