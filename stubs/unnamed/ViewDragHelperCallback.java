// Stand-in for AndroidX customview's ViewDragHelper.Callback: the drag policy a ViewDragHelper asks.
package unnamed;

import android.view.View;

public abstract class ViewDragHelperCallback {
    // kind selects the role of the merged class; the drag policy needs none of it.
    public ViewDragHelperCallback(int kind) {
    }

    public abstract int clampViewPositionHorizontal(View child, int left);

    public abstract int clampViewPositionVertical(View child, int top);

    public abstract int getViewHorizontalDragRange(View child);

    public abstract void onEdgeDragStarted(int edgeFlags, int pointerId);

    public abstract void onEdgeTouched();

    public abstract void onViewCaptured(View capturedChild, int activePointerId);

    public abstract void onViewDragStateChanged(int state);

    public abstract void onViewPositionChanged(View changedView, int left, int top);

    public abstract void onViewReleased(View releasedChild, float xvel, float yvel);

    public abstract boolean tryCaptureView(View child, int pointerId);
}
