// Stand-in for two classes merged by kind: AndroidX core's WindowInsetsAnimationCompat.BoundsCompat (kind 28, the bounds of an insets animation) and emoji2's EmojiEditTextHelper (kind 12, the edit text it serves).
package unnamed;

import android.graphics.Insets;
import android.widget.EditText;

public class InsetsPair {
    public final Insets lowerBound;
    public final Insets upperBound;
    public final EditText editText;

    // kind selects the role of the merged class; the bounds are kind 28.
    public InsetsPair(Insets lowerBound, int kind, Insets upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        editText = null;
    }

    public InsetsPair(EditText editText, int kind) {
        lowerBound = upperBound = null;
        this.editText = editText;
    }
}
