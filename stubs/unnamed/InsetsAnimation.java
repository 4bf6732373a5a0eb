// Stand-in for AndroidX core's WindowInsetsAnimationCompat: one animation of some inset types.
package unnamed;

import android.view.animation.Interpolator;

public class InsetsAnimation {
    public final Impl impl;

    public InsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        // Always the base record; AndroidX wraps the platform animation on API 30 and up.
        impl = new Impl(typeMask, interpolator, durationMillis);
    }

    public static class Impl {
        public final int typeMask;
        public final Interpolator interpolator;
        private final long durationMillis;
        float fraction;

        Impl(int typeMask, Interpolator interpolator, long durationMillis) {
            this.typeMask = typeMask;
            this.interpolator = interpolator;
            this.durationMillis = durationMillis;
        }

        public void setFraction(float fraction) {
            this.fraction = fraction;
        }

        public long getDurationMillis() {
            return durationMillis;
        }
    }
}
