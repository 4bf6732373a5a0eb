// Stand-in for AppCompat's Toolbar menu item click listener on its ActionMenuView: the toolbar it serves.
package unnamed;

import androidx.appcompat.widget.Toolbar;

public class ToolbarClickHandler implements MenuItemClickListener {
    public final Toolbar toolbar;

    public ToolbarClickHandler(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
