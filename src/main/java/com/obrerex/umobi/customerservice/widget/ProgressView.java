/*
 * An image view that starts playing the progress_anim animation as soon as it is inflated from
 * layout. The attribute constructors read a step count and a duration, load the animation, give it
 * a stepped interpolator, and start it on this view. The result moves in jumps rather than
 * smoothly.
 */
package com.obrerex.umobi.customerservice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.obrerex.umobi.customerservice.R;

public class ProgressView extends AppCompatImageView {

    /**
     * Built from code there are no attributes, so no animation is set up or started.
     */
    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAnimation(attrs);
    }

    private void setAnimation(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
        // When absent, they default to 8 steps and 1000 ms.
        final int steps = arr.getInt(R.styleable.ProgressView_progressSteps, 8);
        final int duration = arr.getInt(R.styleable.ProgressView_progressDuration, 1000);
        arr.recycle();

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
        anim.setDuration(duration);
        // advances the animation in discrete steps instead of continuously
        anim.setInterpolator(new Interpolator() {
            @Override
            public final float getInterpolation(float input) {
                // Floors input times steps to a whole number of steps. With 8 steps, an input of
                // 0.3 gives floor(2.4)/8 = 0.25. The output only takes values k/8 and reaches 1
                // only when input is 1.
                return ((float) Math.floor(input * steps)) / (float) steps;
            }
        });
        startAnimation(anim);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }


}
