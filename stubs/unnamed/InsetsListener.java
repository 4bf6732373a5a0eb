// Stand-in for AndroidX core's OnApplyWindowInsetsListener: applies window insets to a view.
package unnamed;

import android.view.View;

public interface InsetsListener {
    InsetsHolder onApplyWindowInsets(View v, InsetsHolder insets);
}
