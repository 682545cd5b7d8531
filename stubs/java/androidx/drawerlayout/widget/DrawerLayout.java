/*
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX is not served from Maven
 * Central). Children laid out with a horizontal layout_gravity (start/left/end/right) are drawers:
 * hidden until openDrawer shows one, hidden again by closeDrawers. No slide animation or drag.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener listener;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private boolean isDrawer(View child) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawerView) {
        if (!isDrawer(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        if (drawerView.getVisibility() == View.VISIBLE) {
            return;
        }
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
        // onDrawerSlide gets a single call with 1 here (or 0 on close), and onDrawerStateChanged
        // is never called, while DrawerLayout reports each slide offset and each dragging,
        // settling and idle state.
        if (listener != null) {
            listener.onDrawerSlide(drawerView, 1f);
            listener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && child.getVisibility() == View.VISIBLE) {
                child.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDrawerSlide(child, 0f);
                    listener.onDrawerClosed(child);
                }
            }
        }
    }
}
