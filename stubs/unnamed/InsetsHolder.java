// Stand-in for AndroidX core's WindowInsetsCompat: wraps the platform window insets.
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

public class InsetsHolder {
    public final InsetsValues values;

    InsetsHolder(WindowInsets insets) {
        values = new InsetsValues(insets);
    }

    /**
     * The view is ignored; AndroidX copies root insets from an attached view.
     */
    public static InsetsHolder toHolder(WindowInsets insets, View view) {
        return new InsetsHolder(insets);
    }

    public int getSystemWindowInsetTop() {
        return values.insets.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InsetsHolder && Objects.equals(values.insets, ((InsetsHolder) o).values.insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values.insets);
    }
}
