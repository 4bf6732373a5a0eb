// Stand-in for AndroidX core's WindowInsetsCompat: wraps the platform window insets.
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class InsetsHolder {
    public final InsetsValues values;

    InsetsHolder(WindowInsets insets) {
        values = new InsetsValues(insets);
    }

    public static InsetsHolder toHolder(WindowInsets insets, View view) {
        return new InsetsHolder(insets);
    }
}
