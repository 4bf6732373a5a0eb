// Stand-in for AndroidX core's WindowInsetsCompat.Impl: reads the insets of the platform window insets.
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsets;

public class InsetsValues {
    final WindowInsets insets;

    InsetsValues(WindowInsets insets) {
        this.insets = insets;
    }

    // The insets of the types in typeMask (WindowInsets.Type bits: 8 is the IME).
    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }

    public boolean isConsumed() {
        return insets.isConsumed();
    }
}
