// Stand-in for AppCompat's Toolbar: its menu host and its item click listener.
package androidx.appcompat.widget;

import unnamed.MenuHostHelper;
import unnamed.ToolbarItemClickListener;

public class Toolbar {
    public final MenuHostHelper menuHostHelper = new MenuHostHelper();
    public ToolbarItemClickListener onMenuItemClickListener;
}
