// Stand-in for AndroidX core's WindowInsetsAnimationCompat.Callback: told of a window insets animation.
package unnamed;

import android.view.WindowInsets;

public abstract class WindowInsetsHolder {
    // the insets last dispatched to this callback, ahead of their animation
    public WindowInsets dispatchedInsets;

    public void onStart(InsetsAnimation animation, InsetsPair bounds) {
    }

    public abstract void onProgress(InsetsHolder insets);

    public void onEnd(InsetsAnimation animation) {
    }
}
