/*
 * Watches the window insets of a view and turns a change between successive values into a
 * ValueAnimator-driven insets animation. lastInsets keeps the previous values: it is seeded from
 * the root insets at construction and compared on each call per type bit. For the changed types an
 * animation with min and max bounds is built, the new insets are dispatched, and the run is handed
 * to a pre-draw and attach-state listener. Unless a custom listener tag is set on the view, the
 * insets are then passed to the view's own onApplyWindowInsets.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import java.util.Objects;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    public final WindowInsetsHolder holder;
    /**
     * Baseline for the next comparison; null until root insets can be read.
     */
    public InsetsHolder lastInsets;
    public WindowInsetsApplier(View view, WindowInsetsHolder holder){
        this.holder=holder;
        InsetsHolder rootInsets= ViewInsetsUtil.getRootInsetsHolder(view);
        // The builder variant depends on the API level (30, 29, or older). A view without root
        // insets starts with null, and onApplyWindowInsets tries again later.
        lastInsets=(rootInsets!=null) ? (((Build.VERSION.SDK_INT >= 30) ? new InsetsImplApi30(rootInsets) : ((Build.VERSION.SDK_INT >= 29) ? new InsetsImplApi29(rootInsets) : new InsetsImplBase(rootInsets))).build()): null;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            if (!view.isLaidOut()) {
                // only remember the insets while the view is not laid out
                lastInsets = InsetsHolder.toHolder(insets, view);
                if (view.getTag(R.id.tag_on_apply_insets) != null) {
                    // don't forward the insets if a custom listener was set
                    return insets;
                } else {
                    return view.onApplyWindowInsets(insets);
                }
            }

            InsetsHolder curInsetsHolder = InsetsHolder.toHolder(insets,view);
            final InsetsValues curInsetsValues = curInsetsHolder.values;

            // The root insets are tried a second time; if they are still null, the current insets
            // become the baseline and no animation is built.
            if(lastInsets==null) {
                lastInsets = ViewInsetsUtil.getRootInsetsHolder(view);
            }
            if (lastInsets == null) {
                lastInsets = curInsetsHolder;
                if (view.getTag(R.id.tag_on_apply_insets) == null) {
                    return view.onApplyWindowInsets(insets);
                }
            } else {
                WindowInsetsHolder dispatchedHolder = InsetsUtil.getWindowInsetsHolder(view);
                // Insets equal to those last dispatched to the view skip the animation, and
                // lastInsets is left unchanged.
                if (dispatchedHolder != null && Objects.equals(dispatchedHolder.dispatchedInsets, insets)) {
                    // these insets were already dispatched
                    if (view.getTag(R.id.tag_on_apply_insets) == null) {
                        return view.onApplyWindowInsets(insets);
                    }
                } else {
                    // cache insets type changes which should be animated
                    int animatedInsetsTypes = 0;
                    // Each single bit from 1 to 256 is tested, nine types in all. For example, if
                    // only the bottom inset of type 8 changes from 0 to 300, animatedInsetsTypes
                    // becomes 8.
                    for (int type = 0x1; type <= 0x100; type <<= 1) {
                        if (!curInsetsValues.getInsets(type).equals(lastInsets.values.getInsets(type))) {
                            animatedInsetsTypes |= type;
                        }
                    }
                    if (animatedInsetsTypes == 0) {
                        if (view.getTag(R.id.tag_on_apply_insets) == null) {
                            return view.onApplyWindowInsets(insets);
                        }
                    } else {
                        final InsetsHolder previousInsets = lastInsets;
                        final Interpolator interpolator;
                        // type 8 is the IME
                        if ((animatedInsetsTypes & 8) != 0) {
                            // A larger bottom IME inset than before means the keyboard is
                            // appearing: 0 to 300 picks the show interpolator, and 300 to 0 the
                            // hide one.
                            boolean imeIsAppearing = curInsetsValues.getInsets(8).bottom > previousInsets.values.getInsets(8).bottom;
                            interpolator = imeIsAppearing?InsetsUtil.SHOW_IME_INTERPOLATOR:InsetsUtil.HIDE_IME_INTERPOLATOR;
                        } else {
                            interpolator = InsetsUtil.DEFAULT_INTERPOLATOR;
                        }

                        // The fraction starts at 0, and the animator below runs from 0 to 1 over
                        // the duration this animation reports.
                        InsetsAnimation animation = new InsetsAnimation(animatedInsetsTypes, interpolator, 160L);
                        animation.impl.setFraction(0f);

                        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
                        anim.setDuration(animation.impl.getDurationMillis());

                        // The bounds are per side over all changed types combined; for example, a
                        // bottom of 0 before and 300 now gives a lower bound of 0 and an upper
                        // bound of 300.
                        InsetsPair values = new InsetsPair(
                                // get the smallest sizes possible from both animation sides
                                // during the animation
                                Insets.of(Math.min(curInsetsValues.getInsets(animatedInsetsTypes).left, previousInsets.values.getInsets(animatedInsetsTypes).left),
                                        Math.min(curInsetsValues.getInsets(animatedInsetsTypes).top, previousInsets.values.getInsets(animatedInsetsTypes).top),
                                        Math.min(curInsetsValues.getInsets(animatedInsetsTypes).right, previousInsets.values.getInsets(animatedInsetsTypes).right),
                                        Math.min(curInsetsValues.getInsets(animatedInsetsTypes).bottom, previousInsets.values.getInsets(animatedInsetsTypes).bottom)),
                                28,
                                // get the largest sizes possible from both animation sides
                                // during the animation
                                Insets.of(Math.max(curInsetsValues.getInsets(animatedInsetsTypes).left, previousInsets.values.getInsets(animatedInsetsTypes).left),
                                        Math.max(curInsetsValues.getInsets(animatedInsetsTypes).top, previousInsets.values.getInsets(animatedInsetsTypes).top),
                                        Math.max(curInsetsValues.getInsets(animatedInsetsTypes).right, previousInsets.values.getInsets(animatedInsetsTypes).right),
                                        Math.max(curInsetsValues.getInsets(animatedInsetsTypes).bottom, previousInsets.values.getInsets(animatedInsetsTypes).bottom))
                        );

                        // The target insets are dispatched before the animator listeners and the
                        // runner are set up.
                        InsetsUtil.dispatchInsets(view, insets, false);

                        anim.addUpdateListener(new InsetsUpdateListener(animation,curInsetsHolder,previousInsets,animatedInsetsTypes,view));
                        anim.addListener(new InsetsAnimationEndListener(animation,view,2));

                        final InsetsAnimationRunner runner = new InsetsAnimationRunner(view, animation, values, anim);

                        // hand the runner to a pre-draw and attach-state listener of the view
                        if (view != null) {
                            PreDrawAttachListener listener = new PreDrawAttachListener(view, runner);
                            view.getViewTreeObserver().addOnPreDrawListener(listener);
                            view.addOnAttachStateChangeListener(listener);
                        }else{
                            Logger.logError("view == null");
                        }
                        // The new values become the baseline only when an animation was set up;
                        // the unchanged-types branch keeps the old lastInsets.
                        lastInsets = curInsetsHolder;
                        if (view.getTag(R.id.tag_on_apply_insets) == null) {
                            return view.onApplyWindowInsets(insets);
                        }
                    }
                }
            }
            // Reached whenever the custom listener tag is set, returning the insets without
            // passing them to the view.
            return insets;
    }
}
