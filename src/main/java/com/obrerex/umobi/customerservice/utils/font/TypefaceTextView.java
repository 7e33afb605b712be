/*
 * A text view whose font is chosen by TypefaceUtils when it is constructed. Code-built instances
 * take the fixed default font. Inflated instances take the fontAsset attribute, or the default if
 * that attribute is missing or empty.
 */
package com.obrerex.umobi.customerservice.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TypefaceTextView extends AppCompatTextView {
    public TypefaceTextView(Context context) {
        super(context);
        TypefaceUtils.applyDefaultFont(context, this);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtils.applyFontFromAttributes(context, this, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceUtils.applyFontFromAttributes(context, this, attrs);
    }
}
