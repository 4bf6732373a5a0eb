// Stand-in for AndroidX core's NestedScrollView: a vertical scroll view over its first child.
package androidx.core.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    // The largest scrollY: how much taller the child is than the space inside the padding.
    public int getScrollRange() {
        if (getChildCount() == 0) return 0;
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    // Scrolls by (dx, dy) within the range, at once: the stand-in has no scroller and no nested
    // scrolling parents to tell, so withNestedScrolling is not used.
    public void smoothScrollBy(int dx, int dy, boolean withNestedScrolling) {
        scrollTo(getScrollX() + dx, Math.max(0, Math.min(getScrollY() + dy, getScrollRange())));
    }
}
