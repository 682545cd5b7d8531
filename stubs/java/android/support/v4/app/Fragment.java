/*
 * Stand-in for the Android support library's Fragment (served only from Google's repository).
 * Glide 3.7.0 names it in an overload of Glide.with; the app has no support fragments.
 */
package android.support.v4.app;

/**
 * Empty here; the library's Fragment has a full lifecycle.
 */
public class Fragment {
}
