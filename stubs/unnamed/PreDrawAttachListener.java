// Stand-in for AndroidX core's OneShotPreDrawListener: runs once on the next pre-draw, and not after detach.
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public class PreDrawAttachListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private final View view;
    private final Runnable runnable;

    // The caller adds it to the view's tree observer and attach-state listeners.
    public PreDrawAttachListener(View view, Runnable runnable) {
        this.view = view;
        this.runnable = runnable;
    }

    @Override
    public boolean onPreDraw() {
        remove();
        runnable.run();
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        remove();
    }

    private void remove() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        view.removeOnAttachStateChangeListener(this);
    }
}
