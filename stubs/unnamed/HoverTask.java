// Stand-in for AppCompat's CascadingMenuPopup hover task: closes the menu shown after the hovered one and opens the item's submenu.
package unnamed;

public class HoverTask implements Runnable {
    private final PopupMenuInfo next;
    private final MenuItemModel item;
    private final MenuModel menu;

    public HoverTask(ConfigManager listener, PopupMenuInfo next, MenuItemModel item, MenuModel menu) {
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) next.menu.close(false);
        if (item.enabled && item.subMenu != null) menu.performItemAction(item, 4);
    }
}
