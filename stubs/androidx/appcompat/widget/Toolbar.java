// Stand-in for AppCompat's Toolbar: its menu host and its item click listener.
package androidx.appcompat.widget;

import unnamed.MenuHostHelper;
import unnamed.ToolbarItemClickListener;

public class Toolbar {
    public final MenuHostHelper G = new MenuHostHelper();
    public ToolbarItemClickListener I;
}
