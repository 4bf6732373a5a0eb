// Stand-in for AndroidX core's ViewCompat: its per-view map.
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewHelpers {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();
}
