// Stand-in for the end listener of AndroidX core's insets animation (merged by kind): tells the callback it ended.
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class InsetsAnimationEndListener extends AnimatorListenerAdapter {
    private final InsetsAnimation animation;
    private final View view;

    // kind selects the role of the merged class; the end of an insets animation is kind 2.
    public InsetsAnimationEndListener(InsetsAnimation animation, View view, int kind) {
        this.animation = animation;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animation.impl.setFraction(1f);
        WindowInsetsHolder callback = InsetsUtil.getWindowInsetsHolder(view);
        if (callback != null) callback.onEnd(animation);
    }
}
