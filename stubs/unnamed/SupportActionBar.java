// Stand-in for AppCompat's ActionBar: the title the activity's action bar shows, and the window callback that gets its menu items.
package unnamed;

import android.app.Activity;
import android.view.Window;

public class SupportActionBar {
    private final Activity activity;
    /** Gets the items of a toolbar's menu: the activity. */
    public final Window.Callback windowCallback;

    public SupportActionBar(Activity activity) {
        this.activity = activity;
        windowCallback = activity;
    }

    /** Sets the title; the framework shows the activity's title in its action bar. */
    public void setTitle(int resId) {
        activity.setTitle(resId);
    }
}
