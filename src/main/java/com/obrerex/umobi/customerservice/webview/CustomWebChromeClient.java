/*
 * Chrome client for the main web view: it shows JavaScript alert and confirm dialogs, drives a
 * progress bar, and hosts pages opened as new windows in a sub-container of the given root layout.
 * onCreateWindow builds one child web view tagged "newWebview" and replaces any earlier one. The
 * child's client shows the container once a page finishes, onKeyBack walks the child's history,
 * and onCloseWindow hides the container. The root layout must contain the webview_sub and
 * webview_progress views, and the context must be an Activity, and a MainActivity for child load
 * errors.
 */
package com.obrerex.umobi.customerservice.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.utils.AppUtils;

/**
 * WebView가 필요한 기능을 구현한 클래스
 *
 */
public class CustomWebChromeClient extends WebChromeClient {

    private ProgressBar progressBar = null;
    /**
     * Holds at most one child web view; onKeyBack uses its visibility to decide whether Back
     * belongs to the child.
     */
    public RelativeLayout subWebContainer = null;
    private Context context = null;
    private View rootView = null;

    public CustomWebChromeClient(Context context, RelativeLayout rootView) {
        this.context = context;
        this.rootView = rootView;

        this.subWebContainer = (RelativeLayout) this.rootView.findViewById(R.id.webview_sub);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.webview_progress);
    }

    /**
     * Confirm or alert 창을 유도한다
     *
     * @param message 표시할 메시지
     * @param jsResult 사용자의 선택을 전달할 결과
     * @param participative 취소 버튼 표시 여부
     * @return 창을 띄웠으면 true
     */
    private boolean showJsDialog(String message, final JsResult jsResult, boolean participative) {
        boolean result = true;
        // While the activity is finishing no dialog is shown and false is returned, so the web
        // view handles the prompt itself.
        if ( ((Activity)context).isFinishing() ) {
            result = false;
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder( context );
            builder.setTitle( R.string.popup_title_alert );
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each way out of the dialog resolves jsResult: OK confirms, and Cancel or a
                    // back-dismiss cancels. This releases the page's script, which is waiting on
                    // the result.
                    jsResult.confirm();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });
            // Only confirm dialogs get a Cancel button; an alert can still be dismissed with Back,
            // which reports cancel.
            if (participative) {
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jsResult.cancel();
                    }
                });
            }
            builder.create();
            builder.show();
        }
        return result;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Only hides the container; the child view stays attached until the next onCreateWindow
        // removes and destroys it.
        subWebContainer.setVisibility(View.GONE);
        super.onCloseWindow(window);
    }

    /**
     * 새 창이 열려 있으면 Back 키를 새 창에서 처리한다 (히스토리가 없으면 창을 닫는다)
     *
     * @return 새 창에서 처리했으면 true
     */
    public boolean onKeyBack() {
        if (subWebContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        WebView newWebView = (WebView) subWebContainer.findViewWithTag("newWebview");
        // Once the child has no history left, or no tagged child is found, the window is closed
        // and hidden; Back counts as handled in both cases.
        if (newWebView != null && newWebView.canGoBack()) {
            newWebView.goBack();
        } else {
            onCloseWindow(newWebView);
        }
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // The old child is looked up before removeAllViews detaches it, then destroyed, so only
        // one child web view exists at a time.
        WebView oldWebView = (WebView) subWebContainer.findViewWithTag("newWebview");
        subWebContainer.removeAllViews();
        if (oldWebView != null) {
            oldWebView.destroy();
        }

        WebView newWebView = new WebView(context);

        newWebView.setTag("newWebview");

        WebSettings settings = newWebView.getSettings();
        AppUtils.configureWebSettings(context, settings);

        // The child shares this chrome client, so its dialogs, its progress and its own new-window
        // requests go through this same instance; a window opened from the child replaces the
        // child.
        newWebView.setWebChromeClient(this);
        newWebView.setWebViewClient( new AbstractWebViewClient(context) {

            @Override
            public void onLoadError() {
                ((MainActivity) context).showErrorView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The container stays hidden until the child's first page finishes, so a blank
                // child never covers the main view.
                subWebContainer.setVisibility(View.VISIBLE);
            }
        });
        newWebView.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) );

        subWebContainer.addView(newWebView);
        // The web view's message carries a WebViewTransport; giving it the new view and sending
        // the message lets the engine load the requested page there, and returning true reports
        // that the window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        return showJsDialog(message, result, false);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        return showJsDialog(message, result, true);
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progressBar.setProgress(newProgress);
        // Hidden at 100 percent and shown for any lower value, so every new load brings the bar
        // back.
        if( newProgress >= 100 ) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
