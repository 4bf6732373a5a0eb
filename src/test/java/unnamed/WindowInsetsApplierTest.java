/*
 * Drives WindowInsetsApplier on a bare view whose own handler consumes insets, checking when it
 * records, dispatches and animates ime insets. Recorder keeps the last animation start, its bounds
 * and progress, and whether it ended. The apply helper feeds insets, asserts the consumed result
 * and fires a pre-draw pass, where the animation is expected to start. The tests cover insets
 * applied before layout, a show and hide after layout, and insets that match ones already
 * dispatched.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsApplierTest {
    /**
     * dispatchedInsets, read by the tests, comes from WindowInsetsHolder, not from this class.
     */
    static class Recorder extends WindowInsetsHolder {
        InsetsAnimation started;
        InsetsPair bounds;
        InsetsHolder progress;
        boolean ended;

        @Override
        public void onStart(InsetsAnimation animation, InsetsPair bounds) {
            started = animation;
            this.bounds = bounds;
        }

        @Override
        public void onProgress(InsetsHolder insets) {
            progress = insets;
        }

        @Override
        public void onEnd(InsetsAnimation animation) {
            ended = true;
        }
    }

    private final Recorder callback = new Recorder();
    // the view's own handler consumes the insets
    private final View view = new View(RuntimeEnvironment.getApplication()) {
        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets insets) {
            return WindowInsets.CONSUMED;
        }
    };
    private final WindowInsetsApplier applier = new WindowInsetsApplier(view, callback);

    {
        // An instance initializer runs after the field initializers above it, so view and callback
        // already exist here.
        view.setTag(R.id.tag_window_insets_animation_callback, callback);
    }

    /**
     * Only the ime type's bottom is set, so ime(300) reads back as Insets.of(0, 0, 0, 300) via
     * getInsets(8).
     */
    private static WindowInsets ime(int bottom) {
        return new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, bottom)).build();
    }

    /**
     * Returns callback.started, which stays null when no animation began.
     */
    private InsetsAnimation apply(WindowInsets insets) {
        assertSame(WindowInsets.CONSUMED, applier.onApplyWindowInsets(view, insets));
        view.getViewTreeObserver().dispatchOnPreDraw();
        return callback.started;
    }

    @Test
    public void beforeLayoutOnlyRecordsTheInsets() {
        // The view has not been laid out yet, so nothing animates and nothing is dispatched, but
        // the insets are still kept as the baseline.
        assertNull(apply(ime(300)));
        assertEquals(300, applier.lastInsets.values.getInsets(8).bottom);
        assertNull(callback.dispatchedInsets);
    }

    @Test
    public void changeOfOneTypeAnimatesFromTheBaselineAndMovesIt() {
        apply(ime(0));
        view.layout(0, 0, 100, 100);
        WindowInsets shown = ime(300);
        // After layout the insets reach the callback at once, while the animation waits for the
        // pre-draw pass.
        applier.onApplyWindowInsets(view, shown);
        assertSame(shown, callback.dispatchedInsets);
        assertNull(callback.started);
        assertEquals(300, applier.lastInsets.values.getInsets(8).bottom);
        view.getViewTreeObserver().dispatchOnPreDraw();
        InsetsAnimation.Impl animation = callback.started.impl;
        assertEquals(8, animation.typeMask);
        // Idling 200 ms below passes this 160 ms duration, so onEnd has run and the last progress
        // carries the full 300.
        assertEquals(160, animation.getDurationMillis());
        assertSame(InsetsUtil.SHOW_IME_INTERPOLATOR, animation.interpolator);
        assertEquals(Insets.of(0, 0, 0, 0), callback.bounds.lowerBound);
        assertEquals(Insets.of(0, 0, 0, 300), callback.bounds.upperBound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(callback.ended);
        assertEquals(300, callback.progress.values.getInsets(8).bottom);
        // Returning to 0 from the 300 baseline picks the hide interpolator.
        assertSame(InsetsUtil.HIDE_IME_INTERPOLATOR, apply(ime(0)).impl.interpolator);
    }

    @Test
    public void dispatchedInsetsPassThroughAndTheTagReturnsThemUnchanged() {
        apply(ime(0));
        view.layout(0, 0, 100, 100);
        InsetsHolder baseline = applier.lastInsets;
        // as an ancestor's animation would have dispatched them
        callback.dispatchedInsets = ime(300);
        // Insets equal to those already dispatched start no animation and leave the baseline
        // object untouched.
        assertNull(apply(ime(300)));
        assertSame(baseline, applier.lastInsets);
        view.setTag(R.id.tag_on_apply_insets, "listener");
        WindowInsets insets = ime(200);
        // With the tag set, the applier returns the incoming insets themselves instead of the
        // view's consumed result.
        assertSame(insets, applier.onApplyWindowInsets(view, insets));
    }
}
