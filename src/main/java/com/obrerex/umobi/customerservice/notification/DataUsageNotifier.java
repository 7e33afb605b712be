/*
 * Keeps one ongoing status-bar notification (id 9999) that shows data, call and message figures
 * fetched from a server, plus a separate dismissible answer alert. showNotification builds the
 * notification with its custom RemoteViews. refreshUsage creates it if needed and starts
 * UsageFetchTask, whose POST result is parsed into the static usageData and drawn through
 * updateNotificationState and showUsage. The notification, its manager, usageData and
 * lastRefreshTime are static and shared with ServiceNotificationReceiver, which reads
 * lastRefreshTime to throttle refreshes. State updates return early until showNotification has
 * assigned the notification.
 */
package com.obrerex.umobi.customerservice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.WidgetUsage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 상단 노티 바 데이터 표시 이벤트
 */
public final class DataUsageNotifier {
	public Context context;
	public static NotificationManager notificationManager;
	private static Notification notification;

	/**
	 * Only the context passed on the first getInstance call is kept; later callers get the same
	 * instance with that first context.
	 */
	private static DataUsageNotifier instance;
	/**
	 * SystemClock.elapsedRealtime() of the last successful refresh; it stays 0 until one succeeds,
	 * and failures leave it unchanged.
	 */
	public static long lastRefreshTime;
	/**
	 * Throttle window of 60,000 ms used by ServiceNotificationReceiver.
	 */
	public static long refreshIntervalMs = 1000 * 60;
	/**
	 * States for updateNotificationState; any other value, such as 3, falls into the failure
	 * layout.
	 */
	static final int STATE_REFRESHING = 0;
	static final int STATE_REFRESHED = 1;
	public static final int STATE_REFRESH_FAIL = 2;
	public static final int STATE_REFRESH_LATER = 4;

	/**
	 * Last parsed figures. They are null until a fetch succeeds and are kept through later
	 * failures, so STATE_REFRESHED can redraw them without a new request.
	 */
	private static WidgetUsage usageData;

	private DataUsageNotifier(Context context) {
		this.context = context;
	}

	public static DataUsageNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new DataUsageNotifier(context);
		}
		return instance;
	}

	public final void showNotification() {
		if (context == null) {
			return;
		}

		// Assigned only here; since notification is also assigned only here, a non-null
		// notification means the manager is set too.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Title and text are null because the custom content view replaces the standard
			// layout.
			notification = new NotificationCompat.Builder(this.context,"uplussaveNoti")
					.setContentTitle(null)
					.setContentText(null)
					.setTicker(this.context.getString(R.string.noti_ticker))
					.setSmallIcon(R.drawable.small_logo)
					.build();

		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.view_noti);
		// Ongoing and no-clear keep the user from swiping it away or removing it with a clear-all
		// action.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		// Every later notify uses the same id 9999, so each update replaces this notification
		// instead of adding one.
		notificationManager.notify(9999, notification);

		final Intent refreshIntent = new Intent(context, ServiceNotificationReceiver.class).setAction("com.obrerex.umobi.customerservice.service.update");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
		// The click intent is stored on the notification's RemoteViews. It reaches the shown
		// notification at the next notify(9999), such as the one in updateNotificationState.
		notification.contentView.setOnClickPendingIntent(R.id.refresh_noti, pendingIntent);
	}

	public final void updateNotificationState(int state) {
		if (DataUsageNotifier.notification == null) {
			return;
		}

		RemoteViews contentView = DataUsageNotifier.notification.contentView;
		switch(state) {
		case STATE_REFRESHING:
			contentView.setViewVisibility(R.id.noti_loading_area, View.VISIBLE);
			contentView.setViewVisibility(R.id.noti_normal_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_use_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_error_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_info_area, View.GONE);
			break;
		case STATE_REFRESHED:
			contentView.setViewVisibility(R.id.noti_loading_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_error_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_info_area, View.GONE);
			// Padding is adjusted only on API 16 to 20, using a larger dimension resource for
			// Samsung devices.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && context != null) {
				int padding = (int)context.getResources().getDimension(
						Build.MANUFACTURER.equals("samsung")
								? R.dimen.samsung_noti_padding
								: R.dimen.noti_padding);
				// Models starting with either prefix get no left padding. All other models get the
				// same padding on the left, top and bottom.
				contentView.setViewPadding(
						R.id.noti_content_area,
						(!Build.MODEL.startsWith("SHV-E210")) && (!Build.MODEL.startsWith("SHV-E500"))
                                ? padding
                                : 0,
						padding,
						0,
						padding);
			}
			// With no cached figures the state falls back to failure. The recursion goes only one
			// level deep because the failure branch never recurses.
			if(usageData == null){
				updateNotificationState(STATE_REFRESH_FAIL);
			} else {
                showUsage(usageData);
            }
			break;
		case STATE_REFRESH_FAIL:
		default:
			contentView.setViewVisibility(R.id.noti_loading_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_normal_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_use_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_info_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_error_area, View.VISIBLE);
			break;
		case STATE_REFRESH_LATER:
			contentView.setViewVisibility(R.id.noti_loading_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_normal_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_use_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_error_area, View.GONE);
			contentView.setViewVisibility(R.id.noti_info_area, View.VISIBLE);
			break;
		}
		// In the fallback case this notify runs twice, once in the nested call and once here,
		// which is harmless.
		notificationManager.notify(9999, notification);
	}

	/**
	 * If all three percentages are -1, it fills the used-amount row. Otherwise it fills the
	 * remaining-amount row with progress bars scaled to a maximum of 100.
	 */
	private static void showUsage(WidgetUsage usage) {
		if (notification == null) {
			return;
		}

		RemoteViews contentView = notification.contentView;
		// no percentages available: show the used amounts instead of the remaining ones
		if (usage.callPercent == -1 && usage.dataPercent == -1 && usage.messagePercent == -1) {
			contentView.setViewVisibility(R.id.noti_normal_bottom, View.GONE);
			contentView.setViewVisibility(R.id.noti_use_bottom, View.VISIBLE);
			contentView.setTextViewText(R.id.title_use_data, styleTrailingNumber(usage.dataUsage, 2));
			contentView.setTextViewText(R.id.title_use_call, styleTrailingNumber(usage.callUsage, 1));
			contentView.setTextViewText(R.id.title_use_message, styleTrailingNumber(usage.messageUsage, 1));
		} else {
			contentView.setViewVisibility(R.id.noti_normal_bottom, View.VISIBLE);
			contentView.setViewVisibility(R.id.noti_use_bottom, View.GONE);
			contentView.setTextViewText(R.id.title_data, styleTrailingNumber(usage.dataUsage, 2));
			// For example, dataPercent 35 fills 35 of the 100 steps. A single -1 among real values
			// still lands in this branch.
			contentView.setProgressBar(R.id.progress_data, 100, usage.dataPercent, false);
			contentView.setTextViewText(R.id.title_call, styleTrailingNumber(usage.callUsage, 1));
			contentView.setProgressBar(R.id.progress_call, 100, usage.callPercent, false);
			// Matches only this exact literal, ignoring case.
			contentView.setViewVisibility(R.id.home_mobile_call, "무제한".equalsIgnoreCase(usage.callUsage) ? View.VISIBLE : View.GONE);
			contentView.setTextViewText(R.id.title_message, styleTrailingNumber(usage.messageUsage, 1));
			contentView.setProgressBar(R.id.progress_message, 100, usage.messagePercent, false);
		}
		notificationManager.notify(9999, notification);
	}

	/**
	 * Builds the notification first if needed, so the task's state updates have views to change.
	 */
	public final void refreshUsage() {
		if (context == null) {
			return;
		}
		if (notification == null) {
			showNotification();
		}
		new UsageFetchTask().execute(UrlConstants.getReAmountUrl());
	}
	private final class UsageFetchTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected final void onPreExecute() {
			// Runs on the UI thread before the request, switching the views to the loading layout.
			DataUsageNotifier.this.updateNotificationState(STATE_REFRESHING);
		}

		@Override
		protected final String doInBackground(String... params) {
			return requestUsageInfo(params);
		}

		@Override
		protected final void onPostExecute(String result) {
			// A null result means no phone number, a non-200 response or an I/O error, and each
			// shows the failure layout.
			if (result != null) {
                try {
					JSONObject dataInfo = new JSONObject(result);
					// optString returns "" for a missing key, so a missing flag goes to the else
					// branch.
					String flatRateYn = dataInfo.optString("flatRateYn");
                    if (flatRateYn.equals("N")) {
                        String dataUsed = dataInfo.optString("ptUseValue");
                        // All percentages are -1 here, which makes showUsage choose the
                        // used-amount row.
                        int dataPercent = -1;

                        String callUsed = dataInfo.optString("vcUseValue");
                        int callPercent = -1;

                        String messageUsed = dataInfo.optString("ssUseValue");
                        int messagePercent = -1;

                        usageData = new WidgetUsage(dataUsed, dataPercent, callUsed,
                                callPercent, messageUsed, messagePercent);

                        // Draws usageData before the time is stamped and the notification is
                        // posted again.
                        DataUsageNotifier.this.updateNotificationState(
                                STATE_REFRESHED);
                        Date curDate = new Date(System.currentTimeMillis());
                        // Stamps the local refresh time, for example 14:05.
                        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm", Locale.KOREA);
                        notification.contentView.setTextViewText(R.id.noti_time,
                                sdfNow.format(curDate));
                        notificationManager.notify(9999, notification);
                        // Set only on success, so a failed fetch never starts the throttle window.
                        lastRefreshTime = SystemClock.elapsedRealtime();
					} else {
                        String dataRemainString = dataInfo.optString("ptRmnValue");
                        // A missing or non-numeric percentage throws NumberFormatException, which
                        // the catch below turns into the failure state.
                        int dataRemainPercent = Integer.valueOf(dataInfo.optString("ptRmnPerValue"));

                        String callRemain = dataInfo.optString("vmRmnValue");
                        int callPercent = Integer.valueOf(dataInfo.optString("vmRmnPerValue"));

                        String messageRemain = dataInfo.optString("ssRmnValue");
                        int messagePercent = Integer.valueOf(dataInfo.optString("ssRmnPerValue"));
                        usageData = new WidgetUsage(dataRemainString, dataRemainPercent, callRemain, callPercent,
                                messageRemain, messagePercent);

                        DataUsageNotifier.this.updateNotificationState(
                                STATE_REFRESHED);
                        Date curDate = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm", Locale.KOREA);
                        notification.contentView.setTextViewText(R.id.noti_time,
                                sdfNow.format(curDate));
                        notificationManager.notify(9999, notification);
                        lastRefreshTime = SystemClock.elapsedRealtime();
						}
					} catch (Exception e) {
                            // Any parse error, including a malformed JSON body, shows the failure
                            // layout and keeps the previous usageData.
                            DataUsageNotifier.this.updateNotificationState(STATE_REFRESH_FAIL);
                            e.printStackTrace();
                        }
			} else {
				DataUsageNotifier.this.updateNotificationState(STATE_REFRESH_FAIL);
			}
		}

		/**
		 * Posts the saved phone number to params[0] and returns the raw body on HTTP 200.
		 * Otherwise it returns null, and it returns null before connecting when no number is
		 * stored or the number is empty.
		 */
		private String requestUsageInfo(String... params) {
            HttpURLConnection conn = null;
            try {
            String phoneNumber = PreferenceUtils.getString(context, PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER);
            if(phoneNumber != null){
								if(phoneNumber.equals("")){
									return null;
								}
							} else {
								return null;
							}

                // The form body has a single field, "entrNo=" followed by the number.
                StringBuffer stringBuffer = new StringBuffer()
                        .append("entrNo=").append(phoneNumber);
                URL url = new URL(params[0]);
                String response = "";
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                String request = stringBuffer.toString();
                OutputStream outs = conn.getOutputStream();
                outs.write(request.getBytes("UTF-8"));
                outs.flush();
                outs.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line = null;
                    // Lines are joined without separators, which keeps the body a single string
                    // for the JSON parser.
                    while ((line = reader.readLine()) != null) {
                        response += line;
                    }
                    reader.close();
                    return response;
                }
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early returns and the caught exceptions.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
	}

    /**
     * Shrinks the last digitsCount characters to about 71% size, but only when the text contains a
     * digit and is longer than 2 characters. For example, "1.5GB" with 2 shrinks "GB", and "무제한"
     * has no digit, so it is left unstyled.
     */
    private static SpannableStringBuilder styleTrailingNumber(String originalString, int digitsCount) {
        SpannableStringBuilder spannalbeString = new SpannableStringBuilder(originalString);
        String p = ".*[0-9].*";
            if(originalString != null && originalString.matches(p)){
                if(originalString.length() > 2){
                int originalLength = originalString.length();
                spannalbeString.setSpan(new RelativeSizeSpan(0.71428573F), originalLength - digitsCount, originalLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannalbeString;
    }

	/**
	 * Posts a tap-to-open alert for MainActivity only when the answer-alert preference is on.
	 */
	public static void showAnswerNotification(Context context) {
		if(!PreferenceUtils.getBoolean(context, PreferenceUtils.Key.NOTI_ANSER_ALRAM)) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"uplussavePush")
				.setContentTitle(context.getString(R.string.noti_anser_title))
				.setContentText(context.getString(R.string.noti_anser_msg))
				.setTicker(context.getString(R.string.noti_anser_msg))
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.small_logo);
		
		builder.setContentIntent(contentIntent);
		
		Notification notification = builder.build();

		// The id comes from the current time cast to int, so successive alerts usually get
		// different ids and do not replace one another.
		notificationManager.notify((int)System.currentTimeMillis(), notification);
	}
}
