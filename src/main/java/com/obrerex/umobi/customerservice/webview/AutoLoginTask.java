/*
 * Logs in in the background: it POSTs the stored login parameters, form-encoded in UTF-8, to the
 * login URL and copies each Set-Cookie header value into the WebView's CookieManager under the
 * base URL. Each run publishes a fresh latch in the static loadLatch before connecting and counts
 * it down in finally. Page loads waiting on it are therefore released whether the login worked,
 * failed with an IOException or left the try any other way.
 */
package com.obrerex.umobi.customerservice.webview;

import android.content.Context;
import android.webkit.CookieManager;

import com.obrerex.umobi.customerservice.utils.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 저장된 로그인 정보로 백그라운드 로그인을 하고 세션 쿠키를 웹뷰에 넘긴다.
 * While it runs, loadLatch holds page loads back (AbstractWebViewClient waits on it up to 2 s).
 */
public class AutoLoginTask implements Runnable {
    public static CountDownLatch loadLatch;
    public Context context;

    public AutoLoginTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The local copy is the one counted down, so a later run that replaces loadLatch cannot
        // leave this run's waiters stuck.
        CountDownLatch latch = loadLatch = new CountDownLatch(1);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(UrlConstants.getMloginUrl()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Only connecting is limited to 3 s; no read timeout is set for the response.
            connection.setConnectTimeout(3000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = connection.getOutputStream();
            os.write(AppUtils.getLoginParams(context).getBytes("UTF-8"));
            os.close();

            // header names are case-insensitive
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String cookie : header.getValue()) {
                        CookieManager.getInstance().setCookie(UrlConstants.getBaseUrl(), cookie);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            latch.countDown();
        }
    }
}
