// Stand-in for Material's Snackbar: a bar with a message and an action at the bottom of its parent.
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class Snackbar {
    public static int[] SNACKBAR_CONTENT_STYLE_ATTRS = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};

    /** The bar: wraps the content; added to the parent while shown. */
    public final ViewGroup view;
    public int duration;
    public final AccessibilityManager accessibilityManager;
    public boolean hasAction;
    public final SnackbarManagerCallback managerCallback;

    /** The content is shown without the library's slide animation, so its animation callback goes unused. */
    public Snackbar(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        view = new FrameLayout(context);
        view.addView(content);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        managerCallback = new SnackbarManagerCallback() {
            @Override
            public void show() {
                if (view.getParent() == null) {
                    parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                SnackbarManager manager = SnackbarManager.getInstance();
                synchronized (manager.lock) {
                    if (manager.isCurrentSnackbarLocked(this)) {
                        manager.scheduleTimeoutLocked(manager.currentSnackbar);
                    }
                }
            }

            @Override
            public void dismiss(int event) {
                parent.removeView(view);
                SnackbarManager manager = SnackbarManager.getInstance();
                synchronized (manager.lock) {
                    if (manager.isCurrentSnackbarLocked(this)) {
                        manager.currentSnackbar = null;
                        manager.showNextSnackbarLocked();
                    }
                }
            }
        };
    }

    /** Dismisses the bar if it is shown; event 1 is a click on the action. */
    public void dispatchDismiss(int event) {
        SnackbarManager manager = SnackbarManager.getInstance();
        synchronized (manager.lock) {
            if (manager.isCurrentSnackbarLocked(managerCallback)) {
                manager.cancelSnackbarLocked(manager.currentSnackbar, event);
            }
        }
    }
}
