/*
 * Robolectric tests of a delegate that fills accessibility node info and performs page scrolls for
 * a NestedScrollView, and that in other modes changes how a plain view's node is reported. setUp
 * shows a vertical layout holding a 300-pixel-high scroller with 10 top and 20 bottom padding
 * around 1000 pixels of content, plus a 50-pixel plain view. Each node is built fresh by the
 * helper, so every assertion sees the delegate's view of the current scroll position.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ScrollAccessibilityDelegateTest {
    /**
     * These ids equal the platform's ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD constants.
     */
    private static final int FORWARD = 4096, BACKWARD = 8192;
    private static final int UP = android.R.id.accessibilityActionScrollUp, DOWN = android.R.id.accessibilityActionScrollDown;
    /**
     * Mode 1 is the mode the scroll assertions expect.
     */
    private final ScrollAccessibilityDelegate scrolling = new ScrollAccessibilityDelegate(1);
    private LinearLayout root;
    private NestedScrollView scroll;
    private View plain;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        scroll = new NestedScrollView(activity);
        // Padding 10 + 20 leaves a 270-pixel visible height, so each page moves 270 and the scroll
        // range ends at 1000 - 270 = 730.
        scroll.setPadding(0, 10, 0, 20);
        scroll.addView(new View(activity), new FrameLayout.LayoutParams(100, 1000));
        root.addView(scroll, new LinearLayout.LayoutParams(100, 300));
        plain = new View(activity);
        root.addView(plain, new LinearLayout.LayoutParams(50, 50));
        activity.setContentView(root);
        // tells the window it is shown, so that its views are visible to the user
        root.getViewRootImpl().dispatchAppVisibility(true);
        // Draining the main looper runs the pending layout, so the views have their sizes before
        // any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AccessibilityNodeInfo node(ScrollAccessibilityDelegate delegate, View view) {
        AccessibilityNodeInfo info = new AccessibilityNodeInfo();
        // The delegate writes into the compat wrapper, which backs onto info, so the returned
        // platform node carries what it set.
        delegate.onInitializeAccessibilityNodeInfo(view, new AccessibilityNodeInfoCompat(info));
        return info;
    }

    private Set<Integer> scrollActions() {
        // Only the four scroll action ids are kept, so any other actions on the node do not affect
        // the set comparisons.
        return node(scrolling, scroll).getActionList().stream().map(AccessibilityAction::getId)
                .filter(Set.of(FORWARD, BACKWARD, UP, DOWN)::contains).collect(Collectors.toSet());
    }

    @Test
    public void scrollViewNodeIsScrollableWithTheActionsItsPositionAllows() {
        AccessibilityNodeInfo info = node(scrolling, scroll);
        // The node reports ScrollView as its class even though the view is a NestedScrollView.
        assertEquals(ScrollView.class.getName(), info.getClassName());
        assertTrue(info.isScrollable());
        assertEquals(Set.of(FORWARD, DOWN), scrollActions());
        scroll.scrollTo(0, 100);
        assertEquals(Set.of(FORWARD, DOWN, BACKWARD, UP), scrollActions());
        // range: content 1000 less the 270 inside the padding
        scroll.scrollTo(0, 730);
        assertEquals(Set.of(BACKWARD, UP), scrollActions());
    }

    @Test
    public void pageScrollMovesByTheVisibleHeightLessPaddingAndStopsAtTheEnds() {
        // At the top a backward page fails and nothing moves. Trace: forward 0→270, down 270→540,
        // forward clamps 810 to 730, down at the end fails, up 730→460, backward 460→190, backward
        // clamps -80 to 0.
        assertFalse(scrolling.performAccessibilityAction(scroll, BACKWARD, null));
        assertTrue(scrolling.performAccessibilityAction(scroll, FORWARD, null));
        assertEquals(270, scroll.getScrollY());
        assertTrue(scrolling.performAccessibilityAction(scroll, DOWN, null));
        assertTrue(scrolling.performAccessibilityAction(scroll, FORWARD, null));
        assertEquals(730, scroll.getScrollY());
        assertFalse(scrolling.performAccessibilityAction(scroll, DOWN, null));
        assertTrue(scrolling.performAccessibilityAction(scroll, UP, null));
        assertEquals(460, scroll.getScrollY());
        assertTrue(scrolling.performAccessibilityAction(scroll, BACKWARD, null));
        assertTrue(scrolling.performAccessibilityAction(scroll, BACKWARD, null));
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void mode0DropsTheParentOfHiddenViewsAndOtherModesHideTheNode() {
        // Mode 0; while plain is shown, its node's parent is root.
        ScrollAccessibilityDelegate drawerChild = new ScrollAccessibilityDelegate(0);
        // the low half of a node id is the view's accessibility id
        assertEquals(root.getAccessibilityViewId(), (int) node(drawerChild, plain).getParentNodeId());
        assertTrue(node(drawerChild, plain).isVisibleToUser());
        plain.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // Once plain hides its descendants, mode 0 leaves the parent at Integer.MAX_VALUE, the
        // platform's undefined item id, so no parent is set.
        assertEquals(Integer.MAX_VALUE, (int) node(drawerChild, plain).getParentNodeId());
        // Mode 2 marks the same view's node as not visible to the user.
        assertFalse(node(new ScrollAccessibilityDelegate(2), plain).isVisibleToUser());
    }
}
