/*
 * Inflates activity_main and checks two custom views: TypefaceTextView loading a font asset, and
 * ProgressView's stepped spin animation, read both from attributes and from the layout.
 */
package com.obrerex.umobi.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.obrerex.umobi.customerservice.utils.font.TypefaceTextView;
import com.obrerex.umobi.customerservice.widget.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets its own inflated layout.
     */
    private final View main = LayoutInflater.from(context).inflate(R.layout.activity_main, null);

    private TextView text(int parent, int index) {
        return (TextView) ((ViewGroup) main.findViewById(parent)).getChildAt(index);
    }

    @Test
    public void typefaceViewsTakeTheFontAsset() {
        // the splash text names the font, the error text leaves it to the default: the same asset
        Typeface named = text(R.id.view_splash, 1).getTypeface();
        // assertSame passes only for one object, so both views get the same Typeface instance from
        // the same asset.
        assertSame(named, text(R.id.view_error, 0).getTypeface());
        assertNotSame(Typeface.DEFAULT, named);
        // an asset that isn't there leaves the view's own typeface
        TextView missing = new TypefaceTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.fontAsset, "fonts/missing.otf").build());
        // A view made with a missing asset keeps its own typeface instead of the loaded one.
        assertNotSame(named, missing.getTypeface());
    }

    @Test
    public void progressViewTurnsInSteps() {
        Animation byDefault = new ProgressView(context, Robolectric.buildAttributeSet().build()).getAnimation();
        assertEquals(1000, byDefault.getDuration());
        // With the default 8 steps, 0.3 × 8 = 2.4 falls to step 2, giving 2/8. The layout's 12
        // steps give 0.3 × 12 = 3.6 and step 3, so 3/12, over 800 ms instead of 1000.
        assertEquals(2f / 8, byDefault.getInterpolator().getInterpolation(0.3f), 0);
        Animation fromLayout = ((ViewGroup) main.findViewById(R.id.untouchable_progress_view)).getChildAt(0).getAnimation();
        assertEquals(800, fromLayout.getDuration());
        assertEquals(3f / 12, fromLayout.getInterpolator().getInterpolation(0.3f), 0);
    }
}
