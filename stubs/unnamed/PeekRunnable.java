// Stand-in for AndroidX DrawerLayout's peek runnable: slides the edge's drawer partly out while the edge is held.
package unnamed;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class PeekRunnable implements Runnable {
    private final DrawerDragCallback target;

    // kind selects the role of the merged class; only the peek (5) is used.
    public PeekRunnable(int kind, DrawerDragCallback target) {
        this.target = target;
    }

    @Override
    public void run() {
        DrawerLayout layout = target.drawer;
        View drawer = layout.findDrawerWithGravity(target.edgeGravity);
        if (drawer == null || layout.getDrawerLockMode(drawer) != 0) return;
        int peek = Math.round(20 * layout.getResources().getDisplayMetrics().density);
        int left = target.edgeGravity == Gravity.LEFT ? peek - drawer.getWidth() : layout.getWidth() - peek;
        // Peek only to show more of the drawer, never to hide part of it.
        if (target.edgeGravity == Gravity.LEFT ? drawer.getLeft() >= left : drawer.getLeft() <= left) return;
        target.dragHelper.captureChildView(drawer, MotionEvent.INVALID_POINTER_ID);
        target.dragHelper.settleCapturedViewAt(left, drawer.getTop());
        ((DrawerLayoutParams) drawer.getLayoutParams()).peeking = true;
    }
}
