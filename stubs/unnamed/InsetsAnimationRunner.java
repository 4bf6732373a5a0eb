// Stand-in for the start step of AndroidX core's insets animation: tells the callback, then runs the animator.
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public class InsetsAnimationRunner implements Runnable {
    private final View view;
    private final InsetsAnimation animation;
    private final InsetsPair bounds;
    private final ValueAnimator animator;

    public InsetsAnimationRunner(View view, InsetsAnimation animation, InsetsPair bounds, ValueAnimator animator) {
        this.view = view;
        this.animation = animation;
        this.bounds = bounds;
        this.animator = animator;
    }

    @Override
    public void run() {
        WindowInsetsHolder callback = InsetsUtil.getWindowInsetsHolder(view);
        if (callback != null) callback.onStart(animation, bounds);
        animator.start();
    }
}
