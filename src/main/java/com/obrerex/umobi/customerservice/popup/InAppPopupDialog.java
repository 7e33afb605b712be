/*
 * Shows a push message inside the app as a dimmed full-screen dialog, built from intent extras
 * under the names PushPopupActivity puts on its MainActivity intent. Type "I" downloads the image
 * from imageUrl on a background thread and rebuilds the content once it arrives. Type "W" loads
 * body as a URL in a WebView, and any other type shows title and body as text. onCreate reads
 * okListener, so it must be assigned before the dialog is first shown.
 */
package com.obrerex.umobi.customerservice.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.AppUtils;

public final class InAppPopupDialog extends Dialog implements View.OnClickListener {

    /**
     * Bound to the OK button only when a link URL is present and the link code is "002" or "003";
     * the close buttons go to onClick.
     */
    public View.OnClickListener okListener;
    Context context;
    private String type;
    private String title;
    private String body;
    private String imageUrl;
    private String linkCode;
    private String linkUrl;
    /**
     * Volatile because the download thread writes it and the main thread reads it in onCreate.
     */
    private volatile Bitmap image;

    public InAppPopupDialog(Context context, Intent data) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.type = data.getStringExtra("pushDataType");
        this.title = data.getStringExtra("pushDataTitle");
        this.body = data.getStringExtra("pushDataBody");
        this.imageUrl = data.getStringExtra("pushDataImage");
        this.linkCode = data.getStringExtra("pushDataLinkCode");
        this.linkUrl = data.getStringExtra("pushDataLinkUrl");
        // A missing type becomes empty, so the equalsIgnoreCase calls in onCreate never see null,
        // and the text layout is used.
        if (this.type == null) {
            this.type = "";
        } else if (this.type.equalsIgnoreCase("I")) {
            // image popups load the bitmap in the background; the popup shows its text until then
            Thread imgThread = new Thread() {
                @Override
                public final void run() {
                    try {
                        image = AppUtils.downloadBitmap(imageUrl);
                        // Rendering is posted to the main looper because views may only be touched
                        // there. If the download ends before show() or after dismiss(), isShowing
                        // is false and nothing is redrawn here; onCreate at show time uses the
                        // stored image.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (image != null && isShowing()) {
                                    // Running onCreate again swaps in the image layout and binds
                                    // the buttons again.
                                    onCreate(null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            imgThread.start();
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_cancel2:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);
        // With no image, title or body, no layout is set and the dialog stays an empty dimmed
        // window.
        if (image == null && title == null && body == null) {
            return;
        }
        if (type.equalsIgnoreCase("I") && image != null) {
            setContentView(R.layout.dialog_in_app_image);
            ((ImageView) findViewById(R.id.image)).setImageBitmap(image);
        } else if (type.equalsIgnoreCase("W")) {
            setContentView(R.layout.dialog_in_app_web);
            WebSettings settings = ((WebView) findViewById(R.id.webview_popup)).getSettings();
            AppUtils.configureWebSettings(context, settings);
            ((WebView) findViewById(R.id.webview_popup)).loadUrl(body);
        } else {
            setContentView(R.layout.dialog_in_app_text);
            ((TextView) findViewById(R.id.text_title)).setText(title);
            ((TextView) findViewById(R.id.text_body)).setText(body);
        }
        // Example: linkCode "003" with a non-null linkUrl shows the two-button row; linkCode
        // "001", or "002" without a URL, shows only the single cancel button.
        if (linkUrl == null || linkCode == null || !(linkCode.equalsIgnoreCase("002") || linkCode.equalsIgnoreCase("003"))) {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_layout).setVisibility(View.GONE);
            findViewById(R.id.btn_cancel).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_cancel2).setOnClickListener(this);
            findViewById(R.id.btn_ok).setOnClickListener(this.okListener);
        }
    }
}
