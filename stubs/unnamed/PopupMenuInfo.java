// Stand-in for AppCompat's CascadingMenuPopup.CascadingMenuInfo: a menu the popup shows.
package unnamed;

public class PopupMenuInfo {
    public final MenuModel menu;

    public PopupMenuInfo(MenuModel menu) {
        this.menu = menu;
    }
}
