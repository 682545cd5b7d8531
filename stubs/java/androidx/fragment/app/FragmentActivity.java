/*
 * Stand-in for androidx.fragment.app.FragmentActivity (AndroidX is not served from Maven Central).
 * The app uses no fragments, so a plain Activity does the work.
 */
package androidx.fragment.app;

import android.app.Activity;

/**
 * No getSupportFragmentManager here, unlike the library class.
 */
public class FragmentActivity extends Activity {
}
