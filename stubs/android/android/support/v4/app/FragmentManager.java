/*
 * Stand-in for the support library's FragmentManager (stubs/, see README): makes a fragment's view
 * with its activity's layout inflater.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentManager {
    private final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    View makeView(Fragment fragment, ViewGroup container) {
        return fragment.onCreateView(LayoutInflater.from(activity), container, null);
    }
}
