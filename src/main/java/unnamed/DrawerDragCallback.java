/*
 * ViewDragHelper callbacks that let a drawer inside a DrawerLayout be dragged horizontally between
 * closed and open. Positions are clamped to the drawer's track, and each move writes the visible
 * fraction back to the layout. On release the drawer settles fully open or fully closed.
 * dragHelper is not set by the constructor and must be assigned before edge drags or state changes
 * arrive.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerDragCallback extends ViewDragHelperCallback {
    public final DrawerLayout drawer;
    public final int edgeGravity;
    public ViewDragHelper dragHelper;
    public final PeekRunnable peekRunnable;

    public DrawerDragCallback(DrawerLayout drawer, int gravity) {
        super(0);
        this.drawer = drawer;
        this.peekRunnable = new PeekRunnable(5, this);
        this.edgeGravity = gravity;
    }

    @Override
    public final int clampViewPositionHorizontal(View child, int left) {
        // A left drawer moves between fully hidden (-width) and flush with the left edge (0). A
        // right drawer moves between parentWidth - width and parentWidth; width 300 in a 1080
        // parent gives 780..1080.
        if (drawer.checkDrawerViewAbsoluteGravity(child, Gravity.LEFT)) {
            return Math.max(-child.getWidth(), Math.min(left, 0));
        } else {
            int width = drawer.getWidth();
            return Math.max(width - child.getWidth(), Math.min(left, width));
        }
    }

    @Override
    public final int clampViewPositionVertical(View child, int top) {
        // Returning the current top cancels vertical motion.
        return child.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View child) {
        return DrawerLayout.isDrawerView(child) ? child.getWidth() : 0;
    }

    @Override
    public final void onEdgeDragStarted(int edgeFlags, int pointerId) {
        View toCapture;
        // Bit 1 of the edge flags selects the left drawer, and any other edge picks the right one;
        // only drawers with lock mode 0 are captured.
        if ((edgeFlags & 1) == 1) {
            toCapture = drawer.findDrawerWithGravity(Gravity.LEFT);
        } else {
            toCapture = drawer.findDrawerWithGravity(Gravity.RIGHT);
        }
        if (toCapture != null && drawer.getDrawerLockMode(toCapture) == 0) {
            this.dragHelper.captureChildView(toCapture, pointerId);
        }
    }

    @Override
    public final void onEdgeTouched() {
        PeekRunnable runnable = this.peekRunnable;
        // The peek runnable is posted on the drawer view with a 160 ms delay.
        this.drawer.postDelayed(runnable, 160L);
    }

    @Override
    public final void onViewCaptured(View capturedChild, int activePointerId) {
        ((DrawerLayoutParams) capturedChild.getLayoutParams()).peeking = false;
        // Capturing one drawer closes the drawer on the opposite side, with animation.
        int oppositeGravity = this.edgeGravity == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT;
        View toClose = drawer.findDrawerWithGravity(oppositeGravity);
        if (toClose != null) {
            drawer.closeDrawer(toClose, true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        View capturedView = this.dragHelper.capturedView;
        this.drawer.updateDrawerState(capturedView, state);
    }

    @Override
    public final void onViewPositionChanged(View changedView, int left, int top) {
        int childWidth = changedView.getWidth();
        // Offset is the visible fraction of the drawer. With width 300, a left drawer at left -150
        // gives (-150+300)/300 = 0.5, and a right drawer at left 930 in a 1080 parent gives
        // (1080-930)/300 = 0.5. At 0 the view is made invisible.
        float offset = ((float) (drawer.checkDrawerViewAbsoluteGravity(changedView, Gravity.LEFT) ? (left + childWidth) : (drawer.getWidth() - left))) / ((float) childWidth);
        drawer.setDrawerViewOffset(changedView, offset);
        changedView.setVisibility(offset == 0.0f ? View.INVISIBLE : View.VISIBLE);
        drawer.invalidate();
    }

    @Override
    public final void onViewReleased(View releasedChild, float xvel, float yvel) {
        float offset = ((DrawerLayoutParams) releasedChild.getLayoutParams()).onScreen;
        int childWidth = releasedChild.getWidth();
        int left;
        if (drawer.checkDrawerViewAbsoluteGravity(releasedChild, Gravity.LEFT)) {
            // A left drawer opens (left 0) when flung right, or when released at rest with more
            // than half on screen, and otherwise closes at -width. A right drawer mirrors this
            // with a leftward fling and ends at parentWidth - width or parentWidth.
            left = !((xvel > 0.0f) || ((xvel == 0.0f) && (offset > 0.5f))) ? -childWidth : 0;
        } else {
            left = drawer.getWidth();
            if ((xvel < 0.0f) || ((xvel == 0.0f) && (offset > 0.5f))) {
                left -= childWidth;
            }
        }
        this.dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
        drawer.invalidate();
    }

    @Override
    public final boolean tryCaptureView(View child, int pointerId) {
        // A direct drag captures only a drawer view that sits on this callback's edge gravity and
        // is unlocked.
        if (DrawerLayout.isDrawerView(child)) {
            int gravity = this.edgeGravity;
            if (drawer.checkDrawerViewAbsoluteGravity(child, gravity) && drawer.getDrawerLockMode(child) == 0) {
                return true;
            }
        }
        return false;
    }
}
