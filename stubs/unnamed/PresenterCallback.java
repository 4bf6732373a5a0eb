// Stand-in for AppCompat's MenuPresenter.Callback: told when a menu closes or a submenu opens.
package unnamed;

public interface PresenterCallback {
    void onCloseMenu(MenuModel menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuModel subMenu);
}
