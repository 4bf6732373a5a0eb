// Stand-in for classes merged by kind: Material's TabIndicatorInterpolator (12, moves the tab indicator linearly); datatransport's clocks (14 wall, 13 uptime) and protobuf-lite's empty MessageInfoFactory (16) are kinds only.
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public class TabIndicatorHelper implements Component {
    public final int kind;

    public TabIndicatorHelper(int kind) {
        this.kind = kind;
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
