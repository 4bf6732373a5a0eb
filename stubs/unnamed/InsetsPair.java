// Stand-in for AndroidX core's WindowInsetsAnimationCompat.BoundsCompat (merged by kind): the bounds of an insets animation.
package unnamed;

public class InsetsPair {
    public final EdgeInsets lowerBound;
    public final EdgeInsets upperBound;

    // kind selects the role of the merged class; the bounds are kind 28.
    public InsetsPair(EdgeInsets lowerBound, int kind, EdgeInsets upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
