// Stand-in for AndroidX core's AccessibilityNodeInfoCompat: wraps a framework node info.
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    /**
     * Exposed directly; AndroidX keeps it private behind unwrap().
     */
    public final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void setScrollable(boolean scrollable) {
        info.setScrollable(scrollable);
    }

    public void addAction(AccessibilityActionCompat action) {
        info.addAction(action.action);
    }
}
