/*
 * Supplies the 1x1 size's specifics to BaseCustomerServiceWidget: its layout, its click action
 * string, the style saved under its own preference key, and a relative size for each position.
 */
package com.obrerex.umobi.customerservice.widget;

import com.obrerex.umobi.customerservice.R;
import com.obrerex.umobi.customerservice.utils.PreferenceUtils;

public class CustomerServiceWidget1x1 extends BaseCustomerServiceWidget {
    private final String actionName = "com.obrerex.umobi.customerservice.widget.action.click1x1";

    @Override
    protected final float getRelativeSize(int position) {
        // Position 0 gets 11/12 (about 0.917) of the base size, and every other position gets
        // 10/12 (about 0.833).
        return (position == 0 ? 11f : 10f) / 12f;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.widget_1x1;
    }

    @Override
    public final String getActionName() {
        return actionName;
    }

    @Override
    public final String getSavedSettings() {
        return PreferenceUtils.getString(context, PreferenceUtils.Key.WIDGET_1_1_STYLE);
    }
}
