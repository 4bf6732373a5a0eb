// Stand-in for AppCompat's MenuBuilder: a menu that can be closed and runs its items; MenuModel is the same menu.
package unnamed;

public class MenuBuilder {
    /** Icons shown in the overflow menu too. */
    public boolean optionalIconsVisible;
    public boolean open = true;

    public MenuBuilder getRootMenu() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        open = false;
    }

    /** An item with a submenu opens it; flags (4 keeps this menu open) are not needed here. */
    public boolean performItemAction(MenuItemModel item, int flags) {
        if (item.subMenu == null) return false;
        item.subMenu.open = true;
        return true;
    }
}
