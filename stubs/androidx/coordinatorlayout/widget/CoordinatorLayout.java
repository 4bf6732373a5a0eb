// Stand-in for AndroidX's CoordinatorLayout: a frame that hosts snackbars over its children, with its last window insets.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.InsetsHolder;

public class CoordinatorLayout extends FrameLayout {
    public InsetsHolder lastInsets;
    /** Draws the status bar background. */
    public boolean drawStatusBarBackground;

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
