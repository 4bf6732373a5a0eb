// Stand-in for AppCompat's Toolbar.OnMenuItemClickListener, as a type only.
package unnamed;

public interface ToolbarItemClickListener {
}
