/*
 * Stand-in for the support library's AppCompatActivity, renamed c in the app's build (stubs/, see
 * README).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class c extends FragmentActivity {
}
