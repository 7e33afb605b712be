/*
 * Loads font files from the app's assets and sets them on text views. Each loaded Typeface is kept
 * in a static map keyed by asset path, so a repeat request for the same path reuses it. Both
 * public entry points end in applyTypeface: one passes a fixed regular font path, the other passes
 * the path read from the view's fontAsset attribute or that default.
 */
package com.obrerex.umobi.customerservice.utils.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.R;

import java.util.HashMap;

public final class TypefaceUtils {

    /**
     * Created lazily on the first apply and never cleared, so every distinct path that loads stays
     * held here.
     */
    private static HashMap<String, Typeface> typefaceCache;

    public static void applyDefaultFont(Context context, TextView textView) {
        applyTypeface(context, textView, "fonts/NotoSansKR-Regular.otf");
    }


    public static void applyFontFromAttributes(Context context, TextView textView, AttributeSet attrs) {

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.TextFontAttr);
        final int count = attr.getIndexCount();

        String fontAsset = "";
        for (int i = 0; i < count; i++) {
            final int index = attr.getIndex(i);
            switch (index) {
                // Only the font asset path is read; any other attribute is ignored.
                case R.styleable.TextFontAttr_fontAsset:
                    fontAsset = attr.getString(index);
                    break;
            }
        }
        attr.recycle();

        // getString can return null as well as empty text, and both cases fall back to the default
        // path.
        if(fontAsset != null && fontAsset.length() > 0) {
            applyTypeface(context, textView, fontAsset);
        } else {
            applyTypeface(context, textView, "fonts/NotoSansKR-Regular.otf");
        }
    }

    private static void applyTypeface(Context context, TextView textView, String fontAsset) {
        if(null == typefaceCache) {
            typefaceCache = new HashMap<>();
        }

        Typeface typeface = typefaceCache.get(fontAsset);
        if(null == typeface) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
                typefaceCache.put(fontAsset, typeface);
            } catch(Exception e) {
                e.printStackTrace();
                return;
            }
        }
        textView.setTypeface(typeface);
    }
}
