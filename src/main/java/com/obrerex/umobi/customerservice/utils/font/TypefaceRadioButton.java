/*
 * A radio button that gets its typeface from TypefaceUtils while it is constructed. Built in code,
 * it uses the regular default font. Inflated from layout, it uses its fontAsset attribute, falling
 * back to the default.
 */
package com.obrerex.umobi.customerservice.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class TypefaceRadioButton extends AppCompatRadioButton {

    public TypefaceRadioButton(Context context) {
        super(context);
        TypefaceUtils.applyDefaultFont(context , this);
    }

    public TypefaceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is applied after super so that it replaces any typeface the base constructor
        // set.
        TypefaceUtils.applyFontFromAttributes(context , this, attrs);
    }

    public TypefaceRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypefaceUtils.applyFontFromAttributes(context , this, attrs);
    }
}
