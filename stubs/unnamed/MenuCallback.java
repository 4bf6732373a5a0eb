// Stand-in for AppCompat's MenuBuilder.Callback: told of a selected item and of a menu mode change.
package unnamed;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void onMenuModeChange(MenuModel menu);
}
