/*
 * Stand-in for the support library's FragmentActivity (stubs/, see README): an Activity that hands
 * its FragmentManager to the pager adapters.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
