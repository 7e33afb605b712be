/*
 * Stand-in for the support library's FragmentPagerAdapter (stubs/, see README). The pages are the
 * positions from 0 until getItem returns null.
 */
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /** The view of the page at position, or null where there is no page. */
    public final View makePage(int position, ViewGroup container) {
        Fragment fragment = getItem(position);
        return fragment == null ? null : fragmentManager.makeView(fragment, container);
    }
}
