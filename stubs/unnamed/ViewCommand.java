// Stand-in for AndroidX core's AccessibilityViewCommand, without its arguments: an accessibility action on a view.
package unnamed;

import android.view.View;

public interface ViewCommand {
    boolean perform(View view);
}
