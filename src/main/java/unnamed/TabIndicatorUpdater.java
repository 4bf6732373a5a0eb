/*
 * Moves a TabLayout selection indicator between two tabs as a swipe progresses, in one of two
 * styles chosen by mode. Mode 0 stretches the indicator by moving its left and right edges at
 * different rates. Any other mode places the indicator on a single tab and fades it out and then
 * back in. Only the horizontal bounds and the alpha change; top and bottom are kept from the
 * drawable's current bounds.
 */
package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorUpdater extends TabIndicatorHelper {
    public final int mode;

    public TabIndicatorUpdater(int mode) {
        super(12);
        this.mode = mode;
    }

    @Override // unnamed.TabIndicatorHelper
    public final void updateIndicatorForOffset(TabLayout tabLayout, View from, View to, float fraction, Drawable indicator) {
        float leftFraction;
        float rightFraction;
        switch (this.mode) {
            case 0:
                RectF startBounds = TabIndicatorHelper.getTabBounds(tabLayout, from);
                RectF endBounds = TabIndicatorHelper.getTabBounds(tabLayout, to);
                float startLeft = startBounds.left;
                float endLeft = endBounds.left;
                // The edge on the side of travel follows sin and leads, while the trailing edge
                // follows 1 - cos and lags, so the indicator stretches and then contracts. At
                // fraction 0.5 the leading edge has covered 0.707 of its distance and the trailing
                // edge 0.293.
                if (startLeft < endLeft) {
                    double angle = fraction * Math.PI;
                    leftFraction = (float) (1.0d - Math.cos(angle / 2.0d));
                    rightFraction = (float) Math.sin(angle / 2.0d);
                } else {
                    double angle = fraction * Math.PI;
                    leftFraction = (float) Math.sin(angle / 2.0d);
                    rightFraction = (float) (1.0d - Math.cos(angle / 2.0d));
                }
                // The float tab bounds are truncated to whole pixels before interpolation.
                indicator.setBounds(AnimationUtils.lerp(leftFraction, (int) startLeft, (int) endLeft), indicator.getBounds().top, AnimationUtils.lerp(rightFraction, (int) startBounds.right, (int) endBounds.right), indicator.getBounds().bottom);
                return;
            default:
                // Below the halfway point the indicator sits on the from tab and fades out; from
                // halfway on it sits on the to tab and fades in. At fraction 0.25 the alpha is
                // 0.5, which scales to 127 out of 255.
                RectF tabBounds = TabIndicatorHelper.getTabBounds(tabLayout, fraction < 0.5f ? from : to);
                float alpha = fraction < 0.5f ? AnimationUtils.lerpInRange(1.0f, 0.0f, 0.0f, 0.5f, fraction) : AnimationUtils.lerpInRange(0.0f, 1.0f, 0.5f, 1.0f, fraction);
                indicator.setBounds((int) tabBounds.left, indicator.getBounds().top, (int) tabBounds.right, indicator.getBounds().bottom);
                indicator.setAlpha((int) (alpha * 255.0f));
                return;
        }
    }
}
