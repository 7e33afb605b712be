/*
 * Stand-in for the support library's notification compat classes, renamed z in the app's build
 * (stubs/, see README). z.d builds an android.app.Notification through Notification.Builder; z.b is
 * the big picture style, applied when its builder builds.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class z {
    public static class d {
        private final Notification.Builder builder;
        private b style;
        /** content intent */
        public PendingIntent e;
        /** priority */
        public int j;
        /** visibility */
        public int k;

        public d(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** small icon */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** title */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** text */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** ticker */
        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** cancel on tap */
        public d a() {
            builder.setAutoCancel(true);
            return this;
        }

        /** delete intent */
        public d a(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        /** sound */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Notification b() {
            builder.setContentIntent(e).setPriority(j).setVisibility(k);
            if (style != null) {
                builder.setStyle(new Notification.BigPictureStyle().bigPicture(style.a)
                        .setBigContentTitle(style.title).setSummaryText(style.summary));
            }
            return builder.build();
        }
    }

    public static class b {
        /** the big picture */
        public Bitmap a;
        private CharSequence title;
        private CharSequence summary;

        public b(d builder) {
            builder.style = this;
        }

        /** big title */
        public b a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** summary */
        public b b(CharSequence summary) {
            this.summary = summary;
            return this;
        }
    }
}
