/*
 * A button whose typeface is set by TypefaceUtils during construction. Instances built in code get
 * the regular default font. Inflated instances use their fontAsset attribute, or that same default
 * when the attribute is absent or empty.
 */
package com.obrerex.umobi.customerservice.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context) {
        super(context);
        // There are no attributes to read here, so the fixed default path is applied directly.
        TypefaceUtils.applyDefaultFont(context , this);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtils.applyFontFromAttributes(context, this, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceUtils.applyFontFromAttributes(context, this, attrs);
    }
}
