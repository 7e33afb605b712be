/*
 * Dimmed dialog on the update-version layout, configured through its public fields, which onCreate
 * reads on first show, so they must be set beforehand. errorMode takes precedence over
 * confirmMode. Error mode hides the third text and the two-button row and shows a single error
 * button. Confirm mode keeps both buttons with optional custom labels. With neither flag, only the
 * two buttons are wired and the layout's own texts stay.
 */
package com.obrerex.umobi.customerservice.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.R;

public final class UpdateVersionDialog extends Dialog {
    public int titleRes;
    public int messageRes;
    public int okTextRes;
    public int cancelTextRes;
    /**
     * One listener serves every button, so callers tell them apart by view id.
     */
    public View.OnClickListener clickListener;
    public boolean errorMode = false;
    public boolean confirmMode = false;

    public UpdateVersionDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_update_version);
        if (errorMode) {
            findViewById(R.id.text_update_popup_3).setVisibility(View.GONE);
            // A titleRes of 0 means no title, so the title view is hidden rather than left showing
            // the layout's text.
            if (titleRes == 0) {
                findViewById(R.id.text_update_popup_1).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.text_update_popup_1)).setText(titleRes);
            }
            ((TextView) findViewById(R.id.text_update_popup_2)).setText(messageRes);
            findViewById(R.id.btn_layout).setVisibility(View.GONE);
            findViewById(R.id.btn_error).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_error).setOnClickListener(clickListener);
        } else if (confirmMode) {
            findViewById(R.id.text_update_popup_3).setVisibility(View.GONE);
            if (titleRes == 0) {
                findViewById(R.id.text_update_popup_1).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.text_update_popup_1)).setText(titleRes);
            }
            ((TextView) findViewById(R.id.text_update_popup_2)).setText(messageRes);
            findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
            findViewById(R.id.btn_ok).setOnClickListener(clickListener);
            // A label resource of 0 keeps the layout's default button text.
            if (cancelTextRes != 0) {
                ((Button) findViewById(R.id.btn_cancel)).setText(cancelTextRes);
            }
            if (okTextRes != 0) {
                ((Button) findViewById(R.id.btn_ok)).setText(okTextRes);
                return;
            }
        } else {
            findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
            findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        }
    }
}
