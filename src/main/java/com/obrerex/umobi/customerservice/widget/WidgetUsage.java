/*
 * Holds one fetch result in two shapes: the six-argument constructor stores remaining amounts with
 * percents for mode 1, and the three-argument one stores used amounts for mode 5, leaving every
 * percent at 0.
 */
package com.obrerex.umobi.customerservice.widget;

/**
 * Values from the last usage fetch, as shown by the widgets and the usage notification.
 */
public final class WidgetUsage {

	public String dataUsage;
	public int dataPercent;
	public int messagePercent;
	public int callPercent;
	public String callUsage;
	public String messageUsage;

	public WidgetUsage(String dataUsage, int dataPercent, String callUsage, int callPercent,
			String messageUsage, int messagePercent) {
		this.dataUsage = dataUsage;
		this.dataPercent = dataPercent;
		this.callUsage = callUsage;
		this.callPercent = callPercent;
		this.messageUsage = messageUsage;
		this.messagePercent = messagePercent;
	}

	public WidgetUsage(String dataUsage, String callUsage, String messageUsage) {
		this.dataUsage = dataUsage;
		this.callUsage = callUsage;
		this.messageUsage = messageUsage;
	}

}
