/*
 * Stand-in for the support library's AlertDialog, renamed b in the app's build (stubs/, see README).
 * Its builder b.a collects the parameters and b() creates and shows an android.app.AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

public class b {
    /** The builder's parameters that callers set directly. */
    public static class Params {
        /** view */
        public View z;
        /** view layout id */
        public int y;
        /** view spacing given */
        public boolean E;
        /** positive button text */
        public CharSequence i;
        /** positive button listener */
        public DialogInterface.OnClickListener k;
    }

    public static class a {
        public final Params a = new Params();
        private final Context context;
        private CharSequence title;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private ListAdapter items;
        private DialogInterface.OnClickListener itemsListener;

        public a(Context context) {
            this.context = context;
        }

        /** title */
        public a a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** negative button */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** items */
        public a a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            items = adapter;
            itemsListener = listener;
            return this;
        }

        /** creates and shows the dialog */
        public AlertDialog b() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
                    .setNegativeButton(negativeText, negativeListener)
                    .setPositiveButton(a.i, a.k);
            if (items != null) {
                builder.setAdapter(items, itemsListener);
            }
            if (a.z != null) {
                builder.setView(a.z);
            } else if (a.y != 0) {
                builder.setView(a.y);
            }
            return builder.show();
        }
    }
}
