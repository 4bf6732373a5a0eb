// Stand-in for AppCompat's CascadingMenuPopup: the menus it shows, outermost first, and the handler of its hover tasks.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<PopupMenuInfo> showingMenus = new ArrayList<>();
}
