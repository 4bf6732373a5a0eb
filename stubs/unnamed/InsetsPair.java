// Stand-in for two classes merged by kind: AndroidX core's WindowInsetsAnimationCompat.BoundsCompat (kind 28, the bounds of an insets animation) and emoji2's EmojiEditTextHelper (kind 12, the edit text it serves).
package unnamed;

import android.widget.EditText;

public class InsetsPair {
    public final EdgeInsets lowerBound;
    public final EdgeInsets upperBound;
    public final EditText editText;

    // kind selects the role of the merged class; the bounds are kind 28.
    public InsetsPair(EdgeInsets lowerBound, int kind, EdgeInsets upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        editText = null;
    }

    public InsetsPair(EditText editText, int kind) {
        lowerBound = upperBound = null;
        this.editText = editText;
    }
}
