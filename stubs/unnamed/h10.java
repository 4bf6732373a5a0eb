// Stand-in for Material's SnackbarManager.SnackbarRecord: a snackbar's callback and duration.
package unnamed;

import java.lang.ref.WeakReference;

public final class h10 {
    public final WeakReference<t8> a;
    public int b;

    public h10(int duration, t8 callback) {
        a = new WeakReference<>(callback);
        b = duration;
    }
}
