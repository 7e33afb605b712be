/*
 * Handles the notification's refresh broadcast and the boot broadcast. A refresh tap within
 * DataUsageNotifier.refreshIntervalMs of the last success shows the "later" layout and, after 2
 * seconds through RefreshHandler, redraws the cached figures. Otherwise it starts a new fetch.
 */
package com.obrerex.umobi.customerservice.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.AppUtils;

public class ServiceNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.obrerex.umobi.customerservice.service.update".equals(action)) {
			// The toast only warns, and the refresh still goes ahead.
			if (AppUtils.isDataRestricted(context)) {
				Toast.makeText(context, R.string.warnning_data_save, Toast.LENGTH_SHORT).show();
			}
			// For example, with the last success at 100,000 ms and a tap at 130,000 ms, 30,000 is
			// less than 60,000, so the tap is deferred.
			if ((SystemClock.elapsedRealtime() - DataUsageNotifier.lastRefreshTime) < DataUsageNotifier.refreshIntervalMs) {
					DataUsageNotifier.getInstance(context).updateNotificationState(DataUsageNotifier.STATE_REFRESH_LATER);
					// Stored so the delayed message can reach the notifier.
					this.context = context;
					handler.sendEmptyMessageDelayed(0, 2000);      // 2초 Delayed 시킨다.
			} else {
				DataUsageNotifier.getInstance(context).refreshUsage();
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// On boot, AppUtils.refreshNotification is called.
			AppUtils.refreshNotification(context);
		}
	}

	private Context context;
	private RefreshHandler handler = new RefreshHandler(this);

	/**
	 * Holds the receiver until the message runs: nothing else keeps it once onReceive returns.
	 */
	private static final class RefreshHandler extends Handler {
		private final ServiceNotificationReceiver receiver;

		public RefreshHandler(ServiceNotificationReceiver receiver) {
			this.receiver = receiver;
		}

		@Override
		public final void handleMessage(Message msg) {
			if (receiver.context != null) {
				// Redraws usageData, or the failure layout if nothing is cached yet.
				DataUsageNotifier.getInstance(receiver.context).updateNotificationState(DataUsageNotifier.STATE_REFRESHED);
			}
		}
	}
}
