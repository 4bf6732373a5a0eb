// Stand-in for AndroidX customview's ViewDragHelper: captures a child and settles it, telling its callback.
package unnamed;

import android.view.View;

public class ViewDragHelper {
    private final ViewDragHelperCallback callback;
    // the captured view, or null
    public View t;

    public ViewDragHelper(ViewDragHelperCallback callback) {
        this.callback = callback;
    }

    // Captures child for dragging by pointerId: the state becomes dragging (1).
    public void b(View child, int pointerId) {
        t = child;
        callback.onViewCaptured(child, pointerId);
        callback.onViewDragStateChanged(1);
    }

    // Settles the captured view at once (the stand-in has no scroller), then goes idle (0) and releases it.
    public void q(int finalLeft, int finalTop) {
        t.offsetLeftAndRight(finalLeft - t.getLeft());
        t.offsetTopAndBottom(finalTop - t.getTop());
        callback.onViewPositionChanged(t, finalLeft, finalTop);
        callback.onViewDragStateChanged(0);
        t = null;
    }
}
