// Stand-in for AndroidX core's ViewCompat: the root window insets of a view.
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public final class ViewInsetsUtil {
    // null until the view is attached to a window that has insets
    public static InsetsHolder getRootInsetsHolder(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : InsetsHolder.toHolder(insets, view);
    }
}
