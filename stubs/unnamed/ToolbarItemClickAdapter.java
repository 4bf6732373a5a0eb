// Stand-in for AppCompat's ToolbarActionBar menu clicker: the action bar whose window callback gets the item.
package unnamed;

public class ToolbarItemClickAdapter implements ToolbarItemClickListener {
    public final SupportActionBar host;

    public ToolbarItemClickAdapter(SupportActionBar host) {
        this.host = host;
    }
}
