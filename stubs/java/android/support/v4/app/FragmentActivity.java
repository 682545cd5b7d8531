/*
 * Stand-in for the Android support library's FragmentActivity (served only from Google's
 * repository). Glide 3.7.0 tests a context against it; the app's activities are not of this type.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Adds nothing to Activity here, unlike the library class, which hosts support fragments.
 */
public class FragmentActivity extends Activity {
}
