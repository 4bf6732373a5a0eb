// Stand-in for Material's SnackbarManager: shows one snackbar at a time and times it out.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class nb {
    private static nb instance;

    public final Handler a = new Handler(Looper.getMainLooper());
    public final Object b = new Object();
    public h10 c;
    public h10 d;

    public static synchronized nb j() {
        if (instance == null) {
            instance = new nb();
        }
        return instance;
    }

    /** Whether the callback belongs to the snackbar shown now. */
    public boolean k(t8 callback) {
        return c != null && c.a.get() == callback;
    }

    /** Dismisses the record's snackbar with the event; false when it is gone already. */
    public boolean b(h10 record, int event) {
        t8 callback = record.a.get();
        if (callback == null) {
            return false;
        }
        a.removeCallbacksAndMessages(record);
        callback.dismiss(event);
        return true;
    }

    /** Shows the next snackbar, which becomes the current one. */
    public void s() {
        if (d != null) {
            c = d;
            d = null;
            t8 callback = c.a.get();
            if (callback != null) {
                callback.show();
            } else {
                c = null;
            }
        }
    }

    /** Dismisses the record's snackbar (event 2, timeout) after its duration; -2 stays until dismissed. */
    public void r(h10 record) {
        if (record.b == -2) {
            return;
        }
        a.postAtTime(() -> {
            synchronized (b) {
                if (c == record) {
                    b(record, 2);
                }
            }
        }, record, SystemClock.uptimeMillis() + record.b);
    }
}
