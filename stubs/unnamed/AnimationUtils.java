// Stand-in for Material's AnimationUtils: linear interpolation helpers.
package unnamed;

public final class AnimationUtils {
    public static int lerp(float fraction, int start, int end) {
        return start + Math.round(fraction * (end - start));
    }

    // Maps fraction from [startFraction, endFraction] onto [startValue, endValue], clamped at both ends.
    public static float lerpInRange(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction <= startFraction) return startValue;
        if (fraction >= endFraction) return endValue;
        return startValue + (endValue - startValue) * (fraction - startFraction) / (endFraction - startFraction);
    }
}
