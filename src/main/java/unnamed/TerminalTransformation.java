package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Display transformation of the receive text, one per font (1 default, 0 monospace). The text
 * is shown as it is.
 */
public class TerminalTransformation implements TransformationMethod {
    public final int kind;

    public TerminalTransformation(int kind) {
        this.kind = kind;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
