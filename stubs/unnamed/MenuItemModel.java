// Stand-in for AppCompat's MenuItemImpl: an item's id, enabled state and submenu.
package unnamed;

public class MenuItemModel {
    public final int itemId;
    public boolean enabled = true;
    public SubMenuModel subMenu;

    public MenuItemModel(int itemId) {
        this.itemId = itemId;
    }
}
