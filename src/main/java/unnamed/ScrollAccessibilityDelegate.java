/*
 * Accessibility delegate whose behaviour is fixed by the mode given at construction. Mode 0
 * removes the parent link from nodes of views hidden from accessibility. Mode 1 makes a
 * NestedScrollView report itself as a ScrollView, lists the scroll actions its current position
 * allows, and performs page-sized scrolls for those actions. Any other mode marks the node as not
 * visible to the user. Events and actions outside mode 1 go to the base delegate unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * Mode 1 casts the host view to NestedScrollView, so a delegate in that mode must be attached
     * to a NestedScrollView.
     */
    public final int mode;

    public ScrollAccessibilityDelegate(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = accessibilityNodeInfoCompat.info;
        switch (this.mode) {
            case 0:
                // Every mode first lets the wrapped delegate fill the node and then adjusts it.
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                // Views hidden from accessibility get no parent in the node tree
                if (view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS || view.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                    accessibilityNodeInfo.setParent(null);
                    return;
                }
                return;
            case 1:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityNodeInfo.setClassName(ScrollView.class.getName());
                if (nestedScrollView.isEnabled()) {
                    int scrollRange = nestedScrollView.getScrollRange();
                    // When the content fits, the range is 0 and the node gets neither the
                    // scrollable flag nor any scroll action.
                    if (scrollRange > 0) {
                        accessibilityNodeInfoCompat.setScrollable(true);
                        // Backward and up are offered only when the view is scrolled away from the
                        // top; forward and down only while scrollY is below the range.
                        if (nestedScrollView.getScrollY() > 0) {
                            accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
                            accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
                        }
                        if (nestedScrollView.getScrollY() < scrollRange) {
                            accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
                            accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                this.originalDelegate.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setVisibleToUser(false);
                return;
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        int targetScrollY = 0;
        switch (this.mode) {
            case 1:
                // Actions that the base delegate handles take precedence over the scrolling below.
                if (super.performAccessibilityAction(view, action, bundle)) {
                    return true;
                }
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                if (nestedScrollView.isEnabled()) {
                    int height = nestedScrollView.getHeight();
                    Rect rect = new Rect();
                    // When the view is untransformed, the part actually visible on screen sets the
                    // height, so a partly clipped view scrolls by what is shown.
                    if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
                        height = rect.height();
                    }
                    if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD || action == android.R.id.accessibilityActionScrollDown) {
                        // For a forward scroll, targetScrollY briefly holds the height minus the
                        // bottom padding and height is reused for the top padding; both are
                        // combined below into the page size.
                        targetScrollY = height - nestedScrollView.getPaddingBottom();
                        height = nestedScrollView.getPaddingTop();
                    } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD || action == android.R.id.accessibilityActionScrollUp) {
                        int paddingBottom = height - nestedScrollView.getPaddingBottom();
                        // The page is the height minus both paddings, and the target lies one page
                        // up, clamped at 0. Example: height 1000, top padding 20, bottom padding
                        // 30 and scrollY 100 give a page of 950 and a target of 0.
                        targetScrollY = Math.max(nestedScrollView.getScrollY() - (paddingBottom - nestedScrollView.getPaddingTop()), 0);
                        if (targetScrollY == nestedScrollView.getScrollY()) {
                            return false;
                        }
                        // The x delta returns the horizontal scroll to 0 while y moves to the
                        // target.
                        nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
                        return true;
                    }
                    // Any action other than the four scroll actions is reported as not performed.
                    if (action != android.R.id.accessibilityActionScrollDown && action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                        return false;
                    }
                    // The target lies one page down, capped at the scroll range. With the same
                    // numbers and a range of 2000, 950 + 100 gives 1050.
                    targetScrollY = Math.min((targetScrollY - height) + nestedScrollView.getScrollY(), nestedScrollView.getScrollRange());
                    // If the view cannot move, for example because it is already at the bottom,
                    // the action is reported as not performed.
                    if (targetScrollY == nestedScrollView.getScrollY()) {
                        return false;
                    }
                    nestedScrollView.smoothScrollBy(0 - nestedScrollView.getScrollX(), targetScrollY - nestedScrollView.getScrollY(), true);
                    return true;
                }
                return false;
            default:
                return super.performAccessibilityAction(view, action, bundle);
        }
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.mode) {
            case 1:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                NestedScrollView nestedScrollView = (NestedScrollView) view;
                accessibilityEvent.setClassName(ScrollView.class.getName());
                // The event is scrollable only when the content exceeds the viewport, and its
                // vertical maximum is the scroll range.
                accessibilityEvent.setScrollable(nestedScrollView.getScrollRange() > 0);
                accessibilityEvent.setScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setScrollY(nestedScrollView.getScrollY());
                accessibilityEvent.setMaxScrollX(nestedScrollView.getScrollX());
                accessibilityEvent.setMaxScrollY(nestedScrollView.getScrollRange());
                return;
            default:
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }
}
