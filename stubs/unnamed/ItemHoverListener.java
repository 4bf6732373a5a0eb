// Stand-in for AppCompat's MenuItemHoverListener: told when the pointer enters or leaves a menu item.
package unnamed;

import android.view.MenuItem;

public interface ItemHoverListener {
    void onItemHoverEnter(MenuModel menu, MenuItemModel item);

    void onItemHoverExit(MenuModel menu, MenuItem item);
}
