// Stand-in for AppCompat's ActionMenuView: its menu callback and its item click listener.
package androidx.appcompat.widget;

import unnamed.MenuCallback;
import unnamed.MenuItemClickListener;

public class ActionMenuView {
    public MenuCallback menuBuilderCallback;
    public MenuItemClickListener onMenuItemClickListener;
}
