package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorUpdater extends TabIndicatorHelper {
    public final int mode;

    public TabIndicatorUpdater(int i) {
        super(12);
        this.mode = i;
    }

    @Override // unnamed.TabIndicatorHelper
    public final void updateIndicatorForOffset(TabLayout tabLayout, View view, View view2, float f, Drawable drawable) {
        double d;
        float f2;
        float f3;
        switch (this.mode) {
            case 0:
                RectF c = TabIndicatorHelper.getTabBounds(tabLayout, view);
                RectF c2 = TabIndicatorHelper.getTabBounds(tabLayout, view2);
                float f4 = c.left;
                float f5 = c2.left;
                if (f4 < f5) {
                    d = f * 3.141592653589793d;
                    f2 = (float) (1.0d - Math.cos(d / 2.0d));
                    f3 = (float) Math.sin(d / 2.0d);
                } else {
                    double d2 = f * 3.141592653589793d;
                    f2 = (float) Math.sin(d2 / 2.0d);
                    f3 = (float) (1.0d - Math.cos(d2 / 2.0d));
                }
                drawable.setBounds(AnimationUtils.lerp(f2, (int) f4, (int) f5), drawable.getBounds().top, AnimationUtils.lerp(f3, (int) c.right, (int) c2.right), drawable.getBounds().bottom);
                return;
            default:
                RectF c3 = TabIndicatorHelper.getTabBounds(tabLayout, f < 0.5f ? view : view2);
                float b = f < 0.5f ? AnimationUtils.lerpInRange(1.0f, 0.0f, 0.0f, 0.5f, f) : AnimationUtils.lerpInRange(0.0f, 1.0f, 0.5f, 1.0f, f);
                drawable.setBounds((int) c3.left, drawable.getBounds().top, (int) c3.right, drawable.getBounds().bottom);
                drawable.setAlpha((int) (b * 255.0f));
                return;
        }
    }
}
