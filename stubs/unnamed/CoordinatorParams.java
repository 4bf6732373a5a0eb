// Stand-in for AndroidX CoordinatorLayout.LayoutParams: a child's behavior, or null; frame params, as the CoordinatorLayout stand-in is a frame.
package unnamed;

import android.widget.FrameLayout;

public class CoordinatorParams extends FrameLayout.LayoutParams {
    public Object behavior;

    public CoordinatorParams(int width, int height) {
        super(width, height);
    }
}
