// Stand-in for AppCompat's ActionMenuPresenter: its menu, its callback and the id of the open submenu's item.
package unnamed;

public class ActionPresenter {
    public MenuModel menu;
    public PresenterCallback callback;
    public int openSubMenuId;
}
