/*
 * Base web view client that sends tel: links to the dialer, passes page load errors to an abstract
 * hook, and holds other navigations for up to two seconds while an auto-login latch is still open.
 * Subclasses implement onLoadError and may override setLoadingVisibility to show a loading view
 * around that wait.
 */
package com.obrerex.umobi.customerservice.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WebView Client 처리를 위한 추상 클래스
 *
 */
public abstract class AbstractWebViewClient extends WebViewClient {
    private Context context;
    /**
     * Re-read from AutoLoginTask.loadLatch on every URL load, so it only ever holds the latch seen
     * by the latest navigation.
     */
    public CountDownLatch loadLatch;

    public AbstractWebViewClient(Context context){
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Runs after the default handling, so every reported load error reaches the subclass hook.
        onLoadError();
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // 인증서 오류는 무시하지 않는다 (기본 처리로 로딩 취소)
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Empty by default; shouldOverrideUrlLoading calls it with VISIBLE before the latch wait and
     * GONE after it.
     */
    public void setLoadingVisibility(int visibility) {

    }

    public abstract void onLoadError();


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Dial links open the dialer with the number filled in; returning true keeps the web view
        // from loading them.
        if(url.startsWith("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            context.startActivity(intent);
            return true;
        }
        try {
            loadLatch = AutoLoginTask.loadLatch;
            if (loadLatch != null && loadLatch.getCount() > 0) {
                setLoadingVisibility(View.VISIBLE);
                // Blocks the calling thread for at most 2000 ms; the await result is ignored, so
                // navigation goes on whether the latch opened or the wait timed out.
                loadLatch.await(2000, TimeUnit.MILLISECONDS);
                setLoadingVisibility(View.GONE);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
