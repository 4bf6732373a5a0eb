// Stand-in for Material's TabIndicatorInterpolator (merged by kind): moves the tab indicator linearly.
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorHelper {
    // kind selects the role of the merged class; the indicator role needs none of it.
    public TabIndicatorHelper(int kind) {
    }

    // The indicator spans the whole tab, in the TabLayout's coordinates.
    public static RectF getTabBounds(TabLayout tabLayout, View tab) {
        return new RectF(tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
    }

    public void updateIndicatorForOffset(TabLayout tabLayout, View from, View to, float fraction, Drawable indicator) {
        RectF start = getTabBounds(tabLayout, from);
        RectF end = getTabBounds(tabLayout, to);
        indicator.setBounds(AnimationUtils.lerp(fraction, (int) start.left, (int) end.left), indicator.getBounds().top,
                AnimationUtils.lerp(fraction, (int) start.right, (int) end.right), indicator.getBounds().bottom);
    }
}
