// Stand-in for AndroidX DrawerLayout: places content and edge drawers, and keeps each drawer's state in its DrawerLayoutParams.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import unnamed.DrawerLayoutParams;

public class DrawerLayout extends ViewGroup {
    public DrawerLayout(Context context) {
        super(context);
    }

    private static int absoluteGravity(View child) {
        return Gravity.getAbsoluteGravity(((DrawerLayoutParams) child.getLayoutParams()).gravity, child.getLayoutDirection());
    }

    // A drawer is a child with a left or right (or start or end) layout gravity.
    public static boolean isDrawerView(View child) {
        return (absoluteGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK) != 0;
    }

    public static boolean isDrawerOpen(View drawer) {
        return ((DrawerLayoutParams) drawer.getLayoutParams()).opened;
    }

    public boolean checkDrawerViewAbsoluteGravity(View child, int gravity) {
        return (absoluteGravity(child) & gravity) == gravity;
    }

    public View findDrawerWithGravity(int gravity) {
        for (int k = 0; k < getChildCount(); k++) {
            if (checkDrawerViewAbsoluteGravity(getChildAt(k), gravity)) return getChildAt(k);
        }
        return null;
    }

    public int getDrawerLockMode(View drawer) {
        return ((DrawerLayoutParams) drawer.getLayoutParams()).lockMode;
    }

    public void setDrawerViewOffset(View drawer, float offset) {
        ((DrawerLayoutParams) drawer.getLayoutParams()).onScreen = offset;
    }

    // Once a drag or settle ends (state 0), a drawer fully shown is open and one fully hidden is closed.
    public void updateDrawerState(View captured, int state) {
        if (state != 0 || captured == null) return;
        DrawerLayoutParams lp = (DrawerLayoutParams) captured.getLayoutParams();
        if (lp.onScreen == 1f) lp.opened = true;
        else if (lp.onScreen == 0f) lp.opened = false;
    }

    // Closes at once: the stand-in has no settle animation, so animate is not used.
    public void closeDrawer(View drawer, boolean animate) {
        setDrawerViewOffset(drawer, 0f);
        place(drawer, getWidth(), getHeight());
        drawer.setVisibility(View.INVISIBLE);
        updateDrawerState(drawer, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int k = 0; k < getChildCount(); k++) place(getChildAt(k), r - l, b - t);
    }

    // Content fills the layout; a drawer keeps its own width and shows its onScreen fraction at its edge.
    private void place(View child, int width, int height) {
        DrawerLayoutParams lp = (DrawerLayoutParams) child.getLayoutParams();
        if (!isDrawerView(child)) {
            child.layout(0, 0, width, height);
            return;
        }
        int shown = Math.round(lp.onScreen * lp.width);
        int left = checkDrawerViewAbsoluteGravity(child, Gravity.LEFT) ? shown - lp.width : width - shown;
        child.layout(left, 0, left + lp.width, height);
    }
}
