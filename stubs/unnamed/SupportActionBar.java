// Stand-in for AppCompat's ActionBar: the title the activity's action bar shows.
package unnamed;

import android.app.Activity;

public class SupportActionBar {
    private final Activity activity;

    public SupportActionBar(Activity activity) {
        this.activity = activity;
    }

    /** Sets the title; the framework shows the activity's title in its action bar. */
    public void p0(int resId) {
        activity.setTitle(resId);
    }
}
