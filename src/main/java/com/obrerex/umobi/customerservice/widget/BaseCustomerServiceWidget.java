/*
 * Draws the usage widgets for every home-screen size from one shared fetch of data, call and
 * message amounts, shown either as remaining or as used values. A widget tap, onUpdate or the
 * update.force broadcast starts UpdateTask. The task shows the loading state, POSTs the stored
 * phone number, and parses the JSON reply into the static widgetUsage and updateMode. It then
 * broadcasts update.view to each of the four size classes so they redraw through showState.
 * showState rebuilds remoteViews for each widget id of the receiving class, makes one area visible
 * by state code, applies the saved style and attaches click intents in doUpdateWidget. The base
 * class returns defaults from getActionName, getLayoutId, getRelativeSize, getSavedSettings and
 * getProgressMax, which a subclass can override.
 */
package com.obrerex.umobi.customerservice.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.activity.MainActivity;
import com.obrerex.umobi.customerservice.activity.WidgetSettingActivity;
import com.obrerex.umobi.customerservice.utils.AppUtils;
import com.obrerex.umobi.customerservice.utils.JsonUtils;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;
import com.obrerex.umobi.customerservice.webview.UrlConstants;
import com.obrerex.umobi.customerservice.widget.layout.WidgetState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class BaseCustomerServiceWidget extends AppWidgetProvider {
	
	/**
	 * Last state code drawn after a fetch, static so every provider instance and every update.view
	 * redraw use it; it starts at 2, which falls to showState's default branch and shows the error
	 * area until a fetch succeeds.
	 */
	public static int updateMode = 2;
	/**
	 * One fetch task per provider instance; the tap, update.force and onUpdate paths all start
	 * this same object.
	 */
	private UpdateTask updateTask = new UpdateTask();
	/**
	 * Redraws updateMode two seconds after the throttled-refresh notice; the weak reference lets
	 * the provider be collected while a message is still pending.
	 */
	private RefreshHandler handler = new RefreshHandler(this);

	private static class RefreshHandler extends Handler {

		private final WeakReference<BaseCustomerServiceWidget> widgetRef;

		public RefreshHandler(BaseCustomerServiceWidget widget) {
			widgetRef = new WeakReference<BaseCustomerServiceWidget>(widget);
		}

		@Override
		public final void handleMessage(Message msg) {
			// A collected provider leaves nothing to redraw, so the delayed message is dropped.
			BaseCustomerServiceWidget baseWidget = widgetRef.get();
			if (baseWidget != null) {
				baseWidget.showState(baseWidget.context, updateMode);
			}
		}

	}
	
	/**
	 * Styles a usage title when the text holds a digit and is longer than 2 characters: the last
	 * relativeSizeCount characters are scaled by getRelativeSize(type) and the rest is bold. For
	 * example "1.5GB" with count 2 gets "GB" (indices 3 to 5) scaled and "1.5" (0 to 3) bold. Text
	 * without digits becomes fully bold, and on a type-0 widget it is also scaled to 0.9166667.
	 * Digit text of 2 characters or fewer gets no spans.
	 */
	private SpannableStringBuilder buildTitleSpannable(int type, String orginText, int relativeSizeCount) {
		
		float relativeSize = getRelativeSize(type);
		SpannableStringBuilder spanString = new SpannableStringBuilder(orginText);
		int length = orginText.length();
		
		if(orginText != null && orginText.matches(".*[0-9].*")) {
			if(length > 2) {
				CharacterStyle relSize = new RelativeSizeSpan(relativeSize);
				spanString.setSpan(relSize, length - relativeSizeCount, length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				CharacterStyle bold = new StyleSpan(Typeface.BOLD);
				spanString.setSpan(bold, 0, length - relativeSizeCount,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else {
			// 1x1 widget type
			if(getWidgetType() == 0
					& orginText != null
					&& !orginText.matches(".*[0-9].*")) {
				CharacterStyle relSize = new RelativeSizeSpan(0.9166667f);
				spanString.setSpan(relSize, 0, length,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			CharacterStyle bold = new StyleSpan(Typeface.BOLD);
			spanString.setSpan(bold, 0, length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		
		return spanString;
	}
	
	/**
	 * Type 1 selects the black backgrounds with translucent white bars (alpha 0x33); any other
	 * value, including 0 from unparsable settings, selects the default backgrounds with
	 * translucent black bars. It writes into the current remoteViews, so it only works after
	 * showState has created that object for the id being drawn.
	 */
	private void setBackgroundStyle(int type) {
		
		switch (type) {
		case 1: // black background
			
			remoteViews.setImageViewResource(R.id.background_img,
					R.drawable.widget_bg_black);
			remoteViews.setImageViewResource(R.id.background_img_2x1,
					R.drawable.widget_bg_black_left);
			remoteViews.setInt(R.id.bar_1, "setBackgroundColor",
					0x33FFFFFF);
			remoteViews.setInt(R.id.bar_2, "setBackgroundColor",
					0x33FFFFFF);
			remoteViews.setInt(R.id.bar_use_1, "setBackgroundColor",
					0x33FFFFFF);
			remoteViews.setInt(R.id.bar_use_2, "setBackgroundColor",
					0x33FFFFFF);
			
			break;

		default:
			
			remoteViews.setImageViewResource(R.id.background_img,
					R.drawable.widget_bg);
			remoteViews.setImageViewResource(R.id.background_img_2x1,
					R.drawable.widget_bg_left);
			remoteViews.setInt(R.id.bar_1, "setBackgroundColor",
					0x33000000);
			remoteViews.setInt(R.id.bar_2, "setBackgroundColor",
					0x33000000);
			remoteViews.setInt(R.id.bar_use_1, "setBackgroundColor",
					0x33000000);
			remoteViews.setInt(R.id.bar_use_2, "setBackgroundColor",
					0x33000000);
			
			break;
		}
	}
	
	/**
	 * Converts a 0–100 opacity percent to the 0–255 value passed to setAlpha, with integer
	 * division truncating: 70 gives 255*70/100 = 17850/100 = 178, 100 gives 255, and 0 makes the
	 * images fully transparent.
	 */
	private void applyAlpha(int WIDGET_ALPHA_PERCENT){
		
		// percent (0-100) to alpha (0-255)
		WIDGET_ALPHA_PERCENT = 255
				* WIDGET_ALPHA_PERCENT / 100;
		
		remoteViews.setInt(R.id.background_img, "setAlpha",
				WIDGET_ALPHA_PERCENT);
		remoteViews.setInt(R.id.background_img_2x1, "setAlpha",
				WIDGET_ALPHA_PERCENT);
		remoteViews.setInt(R.id.background_button_2x1, "setAlpha",
				WIDGET_ALPHA_PERCENT);
		
	}
	
	/**
	 * Applies one ARGB color to the title, value, status and error texts of all areas; the login
	 * button is colored only when getWidgetType is not 0.
	 */
	private void applyTextColor(int WIDGET_TEXT_COLOR){
		
		remoteViews.setTextColor(R.id.title_data,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_data_only,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_call,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_message,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_use_data,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_use_call,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.title_use_message,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_data,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_call,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_message,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_use_data,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_use_call,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.text_use_message,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.widget_loading_text,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.widget_refresh_info,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.error_title,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.error_msg,
				WIDGET_TEXT_COLOR);
		remoteViews.setTextColor(R.id.home_mobile_call,
				WIDGET_TEXT_COLOR);
		
		if (getWidgetType()!=0)
			remoteViews.setTextColor(R.id.btn_widget_login,
					WIDGET_TEXT_COLOR);
		
	}
	
	// 0: 1x1, 1: 2x1, 2: 3x1, 3: 4x1
	private int getWidgetType(){
		
		// The size comes from the action name text, with 4x1 tested before 3x1 and 2x1, so an
		// action containing "3x1" yields 2; a null name, or one with none of these markers, yields
		// 0.
		String actionName = getActionName();
		
		if(actionName==null)
			return 0;
		else if(actionName.contains("4x1"))
			return 3;
		else if(actionName.contains("3x1"))
			return 2;
		else if(actionName.contains("2x1"))
			return 1;
		else
			return 0;
		
	}

	
	/**
	 * Multiplier for the unit-suffix spans, which callers index with 0 for data, 1 for call and 2
	 * for message; the base value is 0.
	 */
	protected float getRelativeSize(int index) {
		return 0;
	}

	/**
	 * Views being built for the widget id showState is drawing. setBackgroundStyle, applyAlpha,
	 * applyTextColor and doUpdateWidget all write to this field, so each of them must run after
	 * the field is reassigned for that id.
	 */
	RemoteViews remoteViews;

	/**
	 * Layout resource for RemoteViews, also compared with R.layout.widget_1x1 in onReceive to
	 * decide whether a tap without auto login opens the app; the base returns 0.
	 */
	protected int getLayoutId() {
		return 0;
	}

	/**
	 * Draws the placed widgets of the receiving class only; other size classes redraw only when
	 * they get their own update.view broadcast. States 1 and 5 read the static widgetUsage, so
	 * they need a completed fetch first.
	 */
	protected final void showState(Context context, int state) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, this.getClass());
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for (int widgetId : allWidgetIds) {
			// A fresh RemoteViews for each id keeps one widget's click intents off another and
			// avoids replaying actions recorded for an earlier id.
			remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());

			switch (state) {
			case 0: // loading
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.GONE);
				break;
			case 1: // remaining amounts
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.GONE);

				// Each bar takes the raw percent from the reply as its progress, with
				// getProgressMax as its maximum.
				int barMaxWidth = getProgressMax();
				int percent = widgetUsage.dataPercent;
				// Built before the branch, but only the normal area below uses this data title.
				SpannableStringBuilder spanString = buildTitleSpannable(0, widgetUsage.dataUsage, 2);

				// 1x1에서 음성/문자가 미제공이면 data만 보여준다.
				if (("미제공".equalsIgnoreCase(widgetUsage.callUsage))
						&& ("미제공".equalsIgnoreCase(widgetUsage.messageUsage))
						&& getActionName().contains("1x1")) {
					// Example: a 1x1 widget whose call and message usages are both "미제공" shows
					// only the data area, where "2GB" gets "GB" (indices 1 to 3) scaled to 0.8125
					// and "2" bold.
					remoteViews.setViewVisibility(R.id.widget_data_only_area, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);

					SpannableStringBuilder dataUsageOnly = new SpannableStringBuilder(
							widgetUsage.dataUsage);
					int length = widgetUsage.dataUsage.length();

					if (widgetUsage.dataUsage != null
							&& widgetUsage.dataUsage.matches(".*[0-9].*")) {
						if (length > 2) {
							CharacterStyle relSize = new RelativeSizeSpan(0.8125f);
							dataUsageOnly.setSpan(relSize, length - 2, length,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							CharacterStyle bold = new StyleSpan(Typeface.BOLD);
							dataUsageOnly.setSpan(bold, 0, length - 2,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} else {
						CharacterStyle bold = new StyleSpan(Typeface.BOLD);
						dataUsageOnly.setSpan(bold, 0, length,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					remoteViews.setTextViewText(R.id.title_data_only, dataUsageOnly);
					remoteViews.setProgressBar(R.id.progress_data_only, barMaxWidth, percent,
							false);
				} else {

					remoteViews.setTextViewText(R.id.title_data, spanString);
					remoteViews.setProgressBar(R.id.progress_data, barMaxWidth, percent, false);

					// Call and message titles scale only their last character (count 1), while the
					// data title scales two.
					percent = widgetUsage.callPercent;
					spanString = buildTitleSpannable(1,
							widgetUsage.callUsage, 1);
					
					remoteViews.setTextViewText(R.id.title_call, spanString);
					remoteViews.setProgressBar(R.id.progress_call, barMaxWidth, percent, false);

					// For "무제한" calls, home_mobile_call is shown. On type 1 the call bar is
					// hidden, and the message bar too when messages equal "기본제공". A home
					// screen reapplies these views, so the defaults are set first.
					remoteViews.setViewVisibility(R.id.home_mobile_call, View.GONE);
					remoteViews.setViewVisibility(R.id.progress_call, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.progress_message, View.VISIBLE);
					if("무제한".equalsIgnoreCase(widgetUsage.callUsage)){
						remoteViews.setViewVisibility(R.id.home_mobile_call, View.VISIBLE);
						if(getWidgetType()==1){
							remoteViews.setViewVisibility(R.id.progress_call, View.GONE);
							
							if("기본제공".equalsIgnoreCase(widgetUsage.messageUsage)){
								remoteViews.setViewVisibility(R.id.progress_message, View.GONE);
							}
						}
					}
					
					percent = widgetUsage.messagePercent;
					spanString = buildTitleSpannable(2,
							widgetUsage.messageUsage, 1);

					remoteViews.setTextViewText(R.id.title_message, spanString);
					remoteViews.setProgressBar(R.id.progress_message, barMaxWidth, percent,
							false);
				}

				break;
			case 4: // login required
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.GONE);

				// Widget Login Interactive
				Intent buttonIntent = new Intent(context, MainActivity.class);
				buttonIntent.setAction("com.obrerex.umobi.customerservice.widget.action.setting");
				buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						widgetId, buttonIntent, 0);

				remoteViews.setOnClickPendingIntent(R.id.btn_widget_login, pendingIntent);

				break;
			case 5: // used amounts
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.GONE);

				// Used amounts scale the unit suffix without bolding anything: the last 2
				// characters for data, as in "300MB" where "MB" is scaled, and the last character
				// for call and message.
				float relativeSize = getRelativeSize(0);
				int length = widgetUsage.dataUsage.length();
				SpannableStringBuilder sb = new SpannableStringBuilder(widgetUsage.dataUsage);
				if (length > 2) {
					CharacterStyle relSize = new RelativeSizeSpan(relativeSize);
					sb.setSpan(relSize, length - 2, length,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				remoteViews.setTextViewText(R.id.title_use_data, sb);

				relativeSize = getRelativeSize(1);
				length = widgetUsage.callUsage.length();
				sb = new SpannableStringBuilder(widgetUsage.callUsage);
				if (length > 1) {
					CharacterStyle relSize = new RelativeSizeSpan(relativeSize);
					sb.setSpan(relSize, length - 1, length,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				remoteViews.setTextViewText(R.id.title_use_call, sb);

				relativeSize = getRelativeSize(2);
				length = widgetUsage.messageUsage.length();
				sb = new SpannableStringBuilder(widgetUsage.messageUsage);
				if (length > 1) {
					CharacterStyle relSize = new RelativeSizeSpan(relativeSize);
					sb.setSpan(relSize, length - 1, length,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				remoteViews.setTextViewText(R.id.title_use_message, sb);

				break;
			case 6: // refresh throttled
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.VISIBLE);
				// Throttled state, shown by onReceive when a tap arrives within refreshThrottle of
				// the last parsed reply.
				break;

			default:
				remoteViews.setViewVisibility(R.id.widget_loading_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_normal_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_use_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_data_only_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_error_area, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.widget_login_area, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_refresh_area, View.GONE);
				break;
			}
			
			// An empty string leaves the layout's own background, alpha and colors untouched.
			String widgetSetDataString = getSavedSettings();
			
			if(!widgetSetDataString.equalsIgnoreCase("")){
				WidgetState widgetState
				= JsonUtils.fromJson(widgetSetDataString, WidgetState.class);
				
				// Unparsable settings apply style 0, alpha 0 and color 0, which leaves the
				// background images fully transparent and the text transparent black. Otherwise
				// right picks the background, bottom is subtracted from 100 so that a bottom of 30
				// draws at 70 percent, and gravity is the text color.
				if(widgetState==null){
					setBackgroundStyle(0);
					applyAlpha(0);
					applyTextColor(0);
				} else {
					setBackgroundStyle(widgetState.right);
					applyAlpha(100-widgetState.bottom);
					applyTextColor(widgetState.gravity);
				}

			}
				
			// Click intents are attached and the views are pushed once per id, after all styling
			// is done.
			doUpdateWidget(context, this, appWidgetManager, widgetId);
		}
		
	}
	
	public String getActionName() {
		// A null name makes getWidgetType report 0 and keeps the tap branch in onReceive from
		// matching.
		return null;
	}

	/**
	 * 위젯의 설정정보를 보내주는 함수 (호출해야할 섹션에서 overrding됨)
	 */
	public String getSavedSettings() {
		// Must not return null, because showState calls equalsIgnoreCase on the result.
		return "";
	}
	
	// Progress Bar During Maximum Width
	protected int getProgressMax() {
		// Used as the max of each setProgressBar call, alongside the percent values from the
		// reply.
		return 200;
	}

	/**
	 * Indexed by the stored WIDGET_UPDATE_INTERVAL preference, which must lie in 0–4: indices 0 to
	 * 3 give 0, which schedules nothing on boot, and index 4 gives 1440*60*1000 = 86,400,000 ms,
	 * one day.
	 */
	public static long[] updateIntervals = new long[] { 0, 0, 0, 0, 1440 * 60 * 1000 };
	/**
	 * Assigned only in the boot branch of onReceive.
	 */
	public static AlarmManager alarmManager;

	/**
	 * Static so the throttle spans all provider instances and sizes. lastUpdateTime is stamped
	 * only after a reply parses, and a tap or onUpdate within 1000 ms of that stamp does not
	 * fetch.
	 */
	private static long lastUpdateTime, refreshThrottle = 1000, updateThrottle = 1000;
	/**
	 * Reused so repeated taps replace the data-saver warning instead of stacking new toasts.
	 */
	private static Toast toast;
	/**
	 * Result of the last fetch. It is static because Android makes a new provider instance for
	 * each broadcast, and the update.view redraws in the other size classes must see the same
	 * data.
	 */
	private static WidgetUsage widgetUsage;
	/**
	 * Assigned at the top of each onReceive. UpdateTask and RefreshHandler read it, and so does
	 * onUpdate, which is only reached through super.onReceive after the assignment.
	 */
	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		String action = intent.getAction();
		// ACTION_BOOT 발생시에 update 동작을 하도록 예약한다.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// The same intent as JsBridge.setWidgetUpdateInterval, so every size and a repeated
			// boot replace one alarm, and the page's interval 0 cancels it.
			Intent updateIntent = new Intent("com.obrerex.umobi.customerservice.widget.action.update.force");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// An interval of 0 ends boot handling here. A non-zero interval schedules the first
			// run one interval from now and then falls through to the generic handling below.
			long updInterval = updateIntervals[PreferenceUtils.getInt(context,
					PreferenceUtils.Key.WIDGET_UPDATE_INTERVAL)];
			if (0 == updInterval) {
				return;
			}
			long triggerTime = SystemClock.elapsedRealtime() + updInterval;
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime,
					updInterval, pendingIntent);
		}

		if ("com.obrerex.umobi.customerservice.widget.action.update.view".equals(action)) {
			// A redraw from the shared state only; showState loops over whatever ids exist, so no
			// id check is needed first.
			showState(this.context, updateMode);
			return;
		} 
		
		else if("com.obrerex.umobi.customerservice.widget.action.update.force".equals(action)) {
			// If this instance's task was cancelled, control falls through to the generic handling
			// below instead of returning.
			if (!updateTask.isCancelled()) {
				updateTask.execute(new String[] { UrlConstants.getReAmountUrl() });
				return;
			}
		} 
		
		else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			onDisabled(context);
			return;
		}

		// Every later branch needs at least one placed widget of this class; with none the
		// broadcast is dropped, including the onUpdate dispatch in super.onReceive.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, this.getClass());
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		if (appWidgetIds == null || appWidgetIds.length <= 0) {
			return;
		}

		// A tap on the widget area arrives with the class's own action, which doUpdateWidget set
		// on the area's PendingIntent.
		if (intent.getAction().equals(getActionName())) {
			// The data-saver warning is only informational; the fetch below still runs.
			if (AppUtils.isDataRestricted(context)) {
				if (toast == null) {
					toast = Toast.makeText(context, R.string.warnning_data_save, Toast.LENGTH_SHORT);
				} else {
					toast.setText(R.string.warnning_data_save);
				}

				toast.show();
			}
			
			// On the 1x1 layout a tap without auto login opens the app and skips the fetch.
			if (R.layout.widget_1x1 == getLayoutId()) {
				if (!AppUtils.isAutoLogin(context)) {
					Intent buttonIntent = new Intent(context, MainActivity.class);
					buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(buttonIntent);
					return;
				}
			}
			// 이전 업데이트 시점부터 일정시간이 지나지 않을때는 업데이트 하지 않음
			if (SystemClock.elapsedRealtime() - lastUpdateTime < refreshThrottle) {
				// Example: a tap 400 ms after the last parsed reply shows the throttle notice, and
				// the handler restores the updateMode view 2000 ms later.
				showState(this.context, 6);
				
				handler.sendEmptyMessageDelayed(0, 2000);
				return;
			} else {
				if (!updateTask.isCancelled()) {
					updateTask.execute(new String[] { UrlConstants.getReAmountUrl() });
				}
			}
		} else if ("com.obrerex.umobi.customerservice.widget.action.setting".equals(intent.getAction())) {
			// 위젯 클릭 하여 메인 액티비티로 이동됨.
			intent.setClass(context, MainActivity.class);
			// The received intent keeps its action and extras and is retargeted at MainActivity;
			// setFlags replaces any flags it carried.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// Reached after a tap or the settings action too, so AppWidgetProvider can still dispatch
		// standard widget actions such as onUpdate.
		super.onReceive(context, intent);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// 이전 업데이트 시점부터 일정시간이 지나지 않을때는 업데이트 하지 않음
		if (SystemClock.elapsedRealtime() - lastUpdateTime < updateThrottle)
			return;

		// Reached only when at least updateThrottle has passed since the last parsed reply; an
		// empty id list fetches nothing.
		if (appWidgetIds != null && appWidgetIds.length > 0) {

			if (!updateTask.isCancelled()) {
				updateTask.execute(new String[] { UrlConstants.getReAmountUrl() });
			}
		}

	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and requestUsage runs off it. Loading
	 * is shown on this class's widgets first; the result then sets the static state and fans
	 * redraws out to every size.
	 */
	private final class UpdateTask extends AsyncTask<Object, Object, Object> {

		private String entryNoKey = "entrNo";
		/**
		 * Cleared in the background step when no phone number is stored, then read in
		 * onPostExecute to choose the login state over the error state.
		 */
		private boolean hasPhoneNumber = true;

		@Override
		protected final Object doInBackground(Object... params) {
			return requestUsage((String[]) params);
		}

		/**
		 * Returns the whole response body, or null when the network is down, no phone number is
		 * stored, the status is not 200 or an I/O error occurs. The request body is the single
		 * UTF-8 form field entrNo= followed by the stored number.
		 */
		private String requestUsage(String... urls) {
			if (!AppUtils.isNetworkAvailable(context)) {
				return null;
			}

			String phoneNumber = PreferenceUtils.getString(context,
					PreferenceUtils.Key.NOTI_ALRAM_PHONE_NUMBER);

			if (null == phoneNumber || "".equals(phoneNumber)) {
				hasPhoneNumber = false;
				return null;
			}

			StringBuffer params = new StringBuffer();
			params.append(entryNoKey).append("=").append(phoneNumber);

			HttpURLConnection connection = null;
			try {
				URL url = new URL(urls[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// Only connecting is limited, to 3000 ms.
				connection.setConnectTimeout(3000);

				String query = params.toString();

				OutputStream os = connection.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.flush();
				os.close();

				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "UTF-8"));
					String line;
					String result = "";
					// Lines are joined with no separator, which JSON parsing does not need.
					while ((line = rd.readLine()) != null) {
						result += line;
					}
					rd.close();

					return result;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			return null;
		}

		@Override
		protected final void onPostExecute(Object response) {

			String result = (String) response;

			if (result != null) {

				try {

					JSONObject jObject = new JSONObject(result);

					// flatRateYn "N" selects used values and mode 5, leaving the percents at 0.
					// Any other value, including a missing key, which optString turns into "",
					// selects remaining amounts and mode 1.
					if (jObject.optString("flatRateYn").equals("N")) {
						String use = jObject.optString("ptUseValue");
						String useCall = jObject.optString("vcUseValue");
						String useMessage = jObject.optString("ssUseValue");

						widgetUsage = new WidgetUsage(use, useCall, useMessage);
						updateMode = 5;

						showState(context, 5);
					} else {

						// 데이터
						String amount = jObject.optString("ptRmnValue");
						// A missing or non-numeric percent makes Integer.valueOf throw
						// NumberFormatException. The catch below then shows the error state
						// without changing updateMode or lastUpdateTime.
						int rate = Integer.valueOf(jObject.optString("ptRmnPerValue"));

						// 음성
						String amountCall = jObject.optString("vmRmnValue");
						int rateCall = Integer.valueOf(jObject.optString("vmRmnPerValue"));

						// 문자
						String amountMsg = jObject.optString("ssRmnValue");
						int rateMsg = Integer.valueOf(jObject.optString("ssRmnPerValue"));

						widgetUsage = new WidgetUsage(amount, rate, amountCall, rateCall, amountMsg,
								rateMsg);
						updateMode = 1;

						showState(context, 1);

					}

					// Stamped only after a reply is parsed and drawn, so failed fetches never
					// throttle the next tap.
					lastUpdateTime = SystemClock.elapsedRealtime();

					// Each size class gets update.view so its widgets redraw from the new
					// widgetUsage and updateMode; the receiving class is included and redraws once
					// more.
					Intent i1 = new Intent(context, CustomerServiceWidget1x1.class);
					i1.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i1);
					Intent i2 = new Intent(context, CustomerServiceWidget2x1.class);
					i2.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i2);
					Intent i3 = new Intent(context, CustomerServiceWidget3x1.class);
					i3.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i3);
					Intent i4 = new Intent(context, CustomerServiceWidget4x1.class);
					i4.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i4);
				} catch (Exception e) {
					// The error is drawn only here; updateMode keeps its earlier value, so later
					// update.view or handler redraws return to the previous view.
					showState(context, 2);
					e.printStackTrace();
				}

			} else {
				// A missing phone number is the only null result treated as login required, and it
				// is spread to all sizes. Other null results show the error only on this class's
				// widgets and keep updateMode.
				if (!hasPhoneNumber) {
					updateMode = 4;
					showState(context, 4);
					Intent i1 = new Intent(context, CustomerServiceWidget1x1.class);
					i1.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i1);
					Intent i2 = new Intent(context, CustomerServiceWidget2x1.class);
					i2.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i2);
					Intent i3 = new Intent(context, CustomerServiceWidget3x1.class);
					i3.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i3);
					Intent i4 = new Intent(context, CustomerServiceWidget4x1.class);
					i4.setAction("com.obrerex.umobi.customerservice.widget.action.update.view");
					context.sendBroadcast(i4);
					return;
				}
				
				showState(context, 2);
			}
		}

		@Override
		protected final void onPreExecute() {
			// Runs before requestUsage, so the loading area is visible on this class's widgets
			// during the request.
			showState(context, 0);

			super.onPreExecute();

		}

	}

	/**
	 * Wires three tap targets and pushes the views for one id. Each PendingIntent uses appWidgetId
	 * as its request code, since extras alone do not make PendingIntents distinct.
	 * FLAG_UPDATE_CURRENT refreshes the area broadcast's contents, while the two activity intents
	 * pass flags 0.
	 */
	private void doUpdateWidget(Context context, BaseCustomerServiceWidget widget, AppWidgetManager appWidgetManager,
			int appWidgetId) {
		AppWidgetManager gm = AppWidgetManager.getInstance(context);

		// widget click intent
		Intent buttonIntent = new Intent(context, widget.getClass());
		buttonIntent.setAction(widget.getActionName());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		widget.remoteViews.setOnClickPendingIntent(R.id.widget_view_area, pendingIntent);

		// setting intent
		buttonIntent = new Intent(context, WidgetSettingActivity.class);
		buttonIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The settings screen receives the widget id and the size code from getWidgetType, 0 to 3.
		buttonIntent.putExtra("CURRENT_WIDGET_TYPE", widget.getWidgetType());
		buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		pendingIntent = PendingIntent.getActivity(context, appWidgetId, buttonIntent, 0);
		widget.remoteViews.setOnClickPendingIntent(R.id.button_setting, pendingIntent);

		// home intent
		buttonIntent = new Intent(context, MainActivity.class);
		buttonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		pendingIntent = PendingIntent.getActivity(context, appWidgetId, buttonIntent, 0);
		widget.remoteViews.setOnClickPendingIntent(R.id.button_home, pendingIntent);

		// 위젯에 대한 정보 업데이트
		gm.updateAppWidget(appWidgetId, widget.remoteViews);
		appWidgetManager.updateAppWidget(appWidgetId, widget.remoteViews);
	}

}
