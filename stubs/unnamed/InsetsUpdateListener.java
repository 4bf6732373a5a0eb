// Stand-in for the update listener of AndroidX core's insets animation: tells the callback the insets of each frame.
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

public class InsetsUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final InsetsAnimation animation;
    private final InsetsHolder target, start;
    private final int typeMask;
    private final View view;

    public InsetsUpdateListener(InsetsAnimation animation, InsetsHolder target, InsetsHolder start, int typeMask, View view) {
        this.animation = animation;
        this.target = target;
        this.start = start;
        this.typeMask = typeMask;
        this.view = view;
    }

    // The animated types move from start to target by the interpolated fraction; the others are at target.
    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        animation.impl.setFraction(animator.getAnimatedFraction());
        float f = animation.impl.interpolator.getInterpolation(animation.impl.fraction);
        WindowInsets.Builder builder = new WindowInsets.Builder(target.values.insets);
        for (int type = 1; type <= 0x100; type <<= 1) {
            if ((typeMask & type) == 0) continue;
            Insets a = start.values.insets.getInsets(type), b = target.values.insets.getInsets(type);
            builder.setInsets(type, Insets.of(Math.round(a.left + (b.left - a.left) * f), Math.round(a.top + (b.top - a.top) * f),
                    Math.round(a.right + (b.right - a.right) * f), Math.round(a.bottom + (b.bottom - a.bottom) * f)));
        }
        WindowInsetsHolder callback = InsetsUtil.getWindowInsetsHolder(view);
        if (callback != null) callback.onProgress(InsetsHolder.toHolder(builder.build(), view));
    }
}
