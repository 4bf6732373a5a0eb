package unnamed;

import android.app.Activity;

/** The status the devices screen shows, e.g. while scanning, as the title of the activity's action bar. */
public final class TitleBar {
    public final Activity activity;

    public TitleBar(Activity activity) {
        this.activity = activity;
    }

    public void setStatus(String status) {
        activity.setTitle(status);
    }

    public void setStatusResource(int resId) {
        activity.setTitle(resId);
    }
}
