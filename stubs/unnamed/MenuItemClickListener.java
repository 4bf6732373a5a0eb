// Stand-in for AppCompat's ActionMenuView.OnMenuItemClickListener, as a type only.
package unnamed;

public interface MenuItemClickListener {
}
