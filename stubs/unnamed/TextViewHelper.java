// Stand-in for emoji2's EmojiTextViewHelper: the text view it serves; emoji2's font processing is not rebuilt.
package unnamed;

import android.widget.TextView;

public class TextViewHelper {
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
    }
}
