/*
 * Tests the drag callback that moves a left or right drawer inside a DrawerLayout: where the
 * callback clamps a dragged drawer, when an edge drag captures one, how position maps to the
 * fraction shown, how a release settles it, and the delayed peek on an edge touch. setUp lays out
 * a full-size content view and two drawers 200 px wide, one at each edge, and records the layout's
 * width. The right drawer's positions are checked against that width.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerDragCallbackTest {
    private DrawerLayout layout;
    private View left, right;
    /**
     * Width of the laid-out DrawerLayout. The right drawer is fully shown at width - 200 and
     * hidden at width.
     */
    private int width;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new DrawerLayout(activity);
        // -1 is MATCH_PARENT. Only the gravity tells content from drawers.
        layout.addView(new View(activity), new DrawerLayoutParams(-1, -1, Gravity.NO_GRAVITY));
        left = new View(activity);
        layout.addView(left, new DrawerLayoutParams(200, -1, Gravity.START));
        right = new View(activity);
        layout.addView(right, new DrawerLayoutParams(200, -1, Gravity.END));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        width = layout.getWidth();
    }

    /**
     * The callback and its drag helper refer to each other, so the helper is made from the
     * callback and then assigned back to it.
     */
    private DrawerDragCallback callback(int gravity) {
        DrawerDragCallback callback = new DrawerDragCallback(layout, gravity);
        callback.dragHelper = new ViewDragHelper(callback);
        return callback;
    }

    private static DrawerLayoutParams lp(View drawer) {
        return (DrawerLayoutParams) drawer.getLayoutParams();
    }

    @Test
    public void clampsHorizontallyBetweenHiddenAndShownAndHoldsVertically() {
        DrawerDragCallback l = callback(Gravity.LEFT), r = callback(Gravity.RIGHT);
        // The left drawer's left edge stays between -200 (hidden) and 0 (shown), so -500 clamps to
        // -200 and 50 clamps to 0.
        assertEquals(-200, l.clampViewPositionHorizontal(left, -500));
        assertEquals(0, l.clampViewPositionHorizontal(left, 50));
        assertEquals(-80, l.clampViewPositionHorizontal(left, -80));
        assertEquals(width - 200, r.clampViewPositionHorizontal(right, 0));
        assertEquals(width, r.clampViewPositionHorizontal(right, width + 50));
        assertEquals(left.getTop(), l.clampViewPositionVertical(left, 99));
    }

    @Test
    public void edgeDragCapturesTheUnlockedDrawerAndClosesTheOpposite() {
        DrawerDragCallback l = callback(Gravity.LEFT), r = callback(Gravity.RIGHT);
        // An edge drag on the right callback captures the right drawer. Settling it fully open
        // gives onScreen 1.
        r.onEdgeDragStarted(2, 0);
        assertSame(right, r.dragHelper.capturedView);
        r.dragHelper.settleCapturedViewAt(width - 200, 0);
        assertEquals(1f, lp(right).onScreen, 0f);
        // A lock mode of 1 stops capture, and 0 allows it again.
        lp(left).lockMode = 1;
        l.onEdgeDragStarted(1, 0);
        assertNull(l.dragHelper.capturedView);
        lp(left).lockMode = 0;
        l.onEdgeDragStarted(1, 0);
        assertSame(left, l.dragHelper.capturedView);
        // Capturing the left drawer closes the right one: onScreen drops to 0, it moves to the far
        // edge and it is hidden.
        assertEquals(0f, lp(right).onScreen, 0f);
        assertEquals(width, right.getLeft());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void positionStoresTheFractionShownAndReleaseOpensOrCloses() {
        DrawerDragCallback l = callback(Gravity.LEFT), r = callback(Gravity.RIGHT);
        // At -100, 100 of the drawer's 200 px show, so the fraction is 0.5. The right drawer at
        // width - 50 shows 50 px, 0.25.
        l.onViewPositionChanged(left, -100, 0);
        assertEquals(0.5f, lp(left).onScreen, 0f);
        assertEquals(View.VISIBLE, left.getVisibility());
        r.onViewPositionChanged(right, width - 50, 0);
        assertEquals(0.25f, lp(right).onScreen, 0f);
        // released with no velocity: opens past half, else closes
        l.onViewPositionChanged(left, -80, 0);
        // At -80, 120/200 = 0.6 shows, so a still release opens to 0. At -120 only 0.4 shows, so
        // it closes to -200 and becomes invisible.
        l.dragHelper.captureChildView(left, 0);
        l.onViewReleased(left, 0, 0);
        assertEquals(0, left.getLeft());
        assertEquals(1f, lp(left).onScreen, 0f);
        l.onViewPositionChanged(left, -120, 0);
        l.dragHelper.captureChildView(left, 0);
        l.onViewReleased(left, 0, 0);
        assertEquals(-200, left.getLeft());
        assertEquals(View.INVISIBLE, left.getVisibility());
        // a fling toward the open side opens, and one toward the closed side closes, whatever is shown
        l.dragHelper.captureChildView(left, 0);
        l.onViewReleased(left, 500, 0);
        assertEquals(0, left.getLeft());
        l.dragHelper.captureChildView(left, 0);
        l.onViewReleased(left, -500, 0);
        assertEquals(-200, left.getLeft());
        // For the right drawer the opening direction is negative, so a -500 fling opens it to
        // width - 200.
        r.dragHelper.captureChildView(right, 0);
        r.onViewReleased(right, -500, 0);
        assertEquals(width - 200, right.getLeft());
    }

    @Test
    public void edgeTouchPeeksTheDrawer160msLater() {
        callback(Gravity.LEFT).onEdgeTouched();
        // 159 ms is not enough, and one more millisecond reaches 160, when the peek starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(159));
        assertFalse(lp(left).peeking);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(lp(left).peeking);
        // 20 dp at mdpi
        assertEquals(-180, left.getLeft());
        assertEquals(0.1f, lp(left).onScreen, 1e-6f);
    }
}
