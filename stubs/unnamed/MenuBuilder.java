// Stand-in for AppCompat's MenuBuilder: the menu whose overflow icons show when s (mOptionalIconsVisible) is set.
package unnamed;

import android.view.Menu;

public abstract class MenuBuilder implements Menu {
    public boolean s;
}
