/*
 * Stand-in for the support library's ViewPager (stubs/, see README): shows the current page's view;
 * a horizontal swipe moves one page and tells the listeners.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private int currentPage;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        showPage(0);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private boolean showPage(int position) {
        View page = adapter.makePage(position, this);
        if (page == null) {
            return false;
        }
        // Only the current page's view stays attached. The support library's ViewPager also keeps
        // neighbouring pages, one on each side by default.
        removeAllViews();
        addView(page);
        currentPage = position;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            int target = dx < 0 ? currentPage + 1 : currentPage - 1;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && showPage(target)) {
                // Only onPageSelected is ever called. The support library's ViewPager also reports
                // onPageScrolled and onPageScrollStateChanged while dragging and settling.
                for (OnPageChangeListener listener : listeners) {
                    listener.onPageSelected(target);
                }
            }
        }
        return true;
    }
}
