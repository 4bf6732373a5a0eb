// Stand-in for Material's Snackbar: a bar with a message and an action at the bottom of its parent.
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class f10 {
    public static int[] C = {R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle};

    /** The bar: wraps the content; added to the parent while shown. */
    public final ViewGroup i;
    public int k;
    public final AccessibilityManager A;
    public boolean B;
    public final t8 t;

    /** The content is shown without the library's slide animation, so its animation callback goes unused. */
    public f10(Context context, ViewGroup parent, View content, SnackbarContentLayout contentViewCallback) {
        i = new FrameLayout(context);
        i.addView(content);
        A = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        t = new t8() {
            @Override
            public void show() {
                if (i.getParent() == null) {
                    parent.addView(i, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
                }
                nb manager = nb.j();
                synchronized (manager.b) {
                    if (manager.k(this)) {
                        manager.r(manager.c);
                    }
                }
            }

            @Override
            public void dismiss(int event) {
                parent.removeView(i);
                nb manager = nb.j();
                synchronized (manager.b) {
                    if (manager.k(this)) {
                        manager.c = null;
                        manager.s();
                    }
                }
            }
        };
    }

    /** Dismisses the bar if it is shown; event 1 is a click on the action. */
    public void dispatchDismiss(int event) {
        nb manager = nb.j();
        synchronized (manager.b) {
            if (manager.k(t)) {
                manager.b(manager.c, event);
            }
        }
    }
}
