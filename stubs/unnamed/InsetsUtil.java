// Stand-in for AndroidX core's WindowInsetsAnimationCompat.Impl21: interpolators, and the callback set on a view.
package unnamed;

import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class InsetsUtil {
    public static final Interpolator SHOW_IME_INTERPOLATOR = new DecelerateInterpolator();
    public static final Interpolator HIDE_IME_INTERPOLATOR = new AccelerateInterpolator();
    public static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    // The insets animation callback set on the view under R.id.tag_window_insets_animation_callback, or null.
    public static WindowInsetsHolder getWindowInsetsHolder(View view) {
        return (WindowInsetsHolder) view.getTag(R.id.tag_window_insets_animation_callback);
    }

    // Hands the final insets to the view's callback before the animation. The stand-in has no
    // dispatch modes, so there is nothing for stopDispatch to stop.
    public static void dispatchInsets(View view, WindowInsets insets, boolean stopDispatch) {
        WindowInsetsHolder callback = getWindowInsetsHolder(view);
        if (callback != null) callback.dispatchedInsets = insets;
    }
}
