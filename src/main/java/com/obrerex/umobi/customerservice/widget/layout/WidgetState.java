/*
 * Plain mutable holder for four int edge values and a gravity value.
 */
package com.obrerex.umobi.customerservice.widget.layout;

public class WidgetState {
    /**
     * Every field is public and starts at zero until assigned.
     */
    public int left;

    public int top;

    public int right;

    public int bottom;

    public int gravity;
}
