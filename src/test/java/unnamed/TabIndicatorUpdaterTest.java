/*
 * Tests a tab indicator updater that sets a drawable's bounds and alpha for a swipe between two
 * laid-out tabs, one at 0–100 and one at 200–300. Mode 0 stretches the indicator between the tabs;
 * mode 1 keeps the tab's size and cross-fades.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorUpdaterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TabLayout tabs = new TabLayout(context);
    private final View a = tab(0, 100), b = tab(200, 300);
    private final GradientDrawable indicator = new GradientDrawable();

    private View tab(int left, int right) {
        View tab = new View(context);
        tab.layout(left, 0, right, 48);
        return tab;
    }

    private Rect move(TabIndicatorUpdater updater, View from, View to, float fraction) {
        // Bounds are reset before every move so no result carries over; the 44–48 vertical band
        // stays fixed.
        indicator.setBounds(0, 44, 0, 48);
        updater.updateIndicatorForOffset(tabs, from, to, fraction, indicator);
        return indicator.getBounds();
    }

    @Test
    public void mode0StretchesBetweenTabsInEitherDirection() {
        // Worked values: the left edge 0 + 15.2 lands on 15 and the right edge 100 + 76.5 on 177;
        // going left, 200 - 76.5 lands on 123 and 300 - 15.2 on 285.
        TabIndicatorUpdater elastic = new TabIndicatorUpdater(0);
        // A quarter of the way right: the left edge eases in (1 - cos(pi/8) = 0.076 of 200),
        // the right edge eases out (sin(pi/8) = 0.383 of 200).
        assertEquals(new Rect(15, 44, 177, 48), move(elastic, a, b, 0.25f));
        // Going left the two easings swap edges.
        assertEquals(new Rect(123, 44, 285, 48), move(elastic, b, a, 0.25f));
    }

    @Test
    public void otherModesFadeOutOfTheNearerTabAndIntoTheOther() {
        // Up to half way the indicator stays on the source tab with alpha 255·(1 - 2f), 127 at
        // 0.25; from 0.5 it sits on the target, alpha rising from 0 back to 255 at 1.
        TabIndicatorUpdater fade = new TabIndicatorUpdater(1);
        assertEquals(new Rect(0, 44, 100, 48), move(fade, a, b, 0f));
        assertEquals(255, indicator.getAlpha());
        assertEquals(new Rect(0, 44, 100, 48), move(fade, a, b, 0.25f));
        assertEquals(127, indicator.getAlpha());
        assertEquals(new Rect(200, 44, 300, 48), move(fade, a, b, 0.5f));
        assertEquals(0, indicator.getAlpha());
        assertEquals(new Rect(200, 44, 300, 48), move(fade, a, b, 1f));
        assertEquals(255, indicator.getAlpha());
    }
}
