// Stand-in for Material's SnackbarManager: shows one snackbar at a time and times it out.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class SnackbarManager {
    private static SnackbarManager instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /** Whether the callback belongs to the snackbar shown now. */
    public boolean isCurrentSnackbarLocked(SnackbarManagerCallback callback) {
        return currentSnackbar != null && currentSnackbar.callback.get() == callback;
    }

    /** Dismisses the record's snackbar with the event; false when it is gone already. */
    public boolean cancelSnackbarLocked(SnackbarRecord record, int event) {
        SnackbarManagerCallback callback = record.callback.get();
        if (callback == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    /** Shows the next snackbar, which becomes the current one. */
    public void showNextSnackbarLocked() {
        if (nextSnackbar != null) {
            currentSnackbar = nextSnackbar;
            nextSnackbar = null;
            SnackbarManagerCallback callback = currentSnackbar.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                currentSnackbar = null;
            }
        }
    }

    /** Dismisses the record's snackbar (event 2, timeout) after its duration; -2 stays until dismissed. */
    public void scheduleTimeoutLocked(SnackbarRecord record) {
        if (record.duration == -2) {
            return;
        }
        handler.postAtTime(() -> {
            synchronized (lock) {
                if (currentSnackbar == record) {
                    cancelSnackbarLocked(record, 2);
                }
            }
        }, record, SystemClock.uptimeMillis() + record.duration);
    }
}
