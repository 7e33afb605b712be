package com.obrerex.umobi.customerservice;

/**
 * The styleable attribute arrays of the custom views, as aapt declares them in R.
 */
public final class Styleables {
    public static final class AttrStyleables {
        /** Index 0: the font asset path. */
        public static final int[] TextFontAttr = R.styleable.TextFontAttr;
        /** Index 0: the duration in ms, index 1: the number of steps. */
        public static final int[] ProgressView = R.styleable.ProgressView;
    }
}
