package com.obrerex.umobi.customerservice.widget;

/**
 * Values from the last usage fetch, as shown by the widgets.
 */
public final class WidgetUsage {

	protected String dataUsage;
	protected int dataPercent;
	protected int messagePercent;
	protected int callPercent;
	protected String callUsage;
	protected String messageUsage;

	public WidgetUsage(String dataUsage, int dataPercent, String callUsage, int callPercent,
			String messageUsage, int messagePercent) {
		this.dataUsage = dataUsage;
		this.dataPercent = dataPercent;
		this.callUsage = callUsage;
		this.callPercent = callPercent;
		this.messageUsage = messageUsage;
		this.messagePercent = messagePercent;
	}

	/**
	 * Used for the used-amounts mode. The percents stay 0 because that mode draws no bars.
	 */
	public WidgetUsage(String dataUsage, String callUsage, String messageUsage) {
		this.dataUsage = dataUsage;
		this.callUsage = callUsage;
		this.messageUsage = messageUsage;
	}

}
