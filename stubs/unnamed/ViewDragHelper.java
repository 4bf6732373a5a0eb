// Stand-in for AndroidX customview's ViewDragHelper: captures a child and settles it, telling its callback.
package unnamed;

import android.view.View;

public class ViewDragHelper {
    private final ViewDragHelperCallback callback;
    // the captured view, or null
    public View capturedView;

    public ViewDragHelper(ViewDragHelperCallback callback) {
        this.callback = callback;
    }

    // Captures child for dragging by pointerId: the state becomes dragging (1).
    public void captureChildView(View child, int pointerId) {
        capturedView = child;
        callback.onViewCaptured(child, pointerId);
        callback.onViewDragStateChanged(1);
    }

    // Settles the captured view at once (the stand-in has no scroller), then goes idle (0) and releases it.
    public void settleCapturedViewAt(int finalLeft, int finalTop) {
        capturedView.offsetLeftAndRight(finalLeft - capturedView.getLeft());
        capturedView.offsetTopAndBottom(finalTop - capturedView.getTop());
        callback.onViewPositionChanged(capturedView, finalLeft, finalTop);
        callback.onViewDragStateChanged(0);
        capturedView = null;
    }
}
