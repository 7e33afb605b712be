/*
 * Supplies the 4x1 size's specifics to BaseCustomerServiceWidget: its layout, its click action
 * string, the style stored under its own preference key, and relative sizes per position.
 */
package com.obrerex.umobi.customerservice.widget;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;

public class CustomerServiceWidget4x1 extends BaseCustomerServiceWidget {
    private final String actionName = "com.obrerex.umobi.customerservice.widget.action.click4x1";

    @Override
    protected final float getRelativeSize(int position) {
        // The ratios are the same as 3x1: position 0 is 13/16 (0.8125), and others are 12/16
        // (0.75).
        return (position == 0 ? 13f : 12f) / 16f;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_4x1;
    }

    @Override
    public final String getActionName() {
        return actionName;
    }

    @Override
    public final String getSavedSettings() {
        return PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_4_1_STYLE);
    }
}
