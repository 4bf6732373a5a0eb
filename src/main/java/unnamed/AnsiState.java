package unnamed;

import android.widget.TextView;

/**
 * ESC sequence parser state (0 plain, 1 after ESC, 2 inside ESC [), and the text that stands in
 * for a screen clear.
 */
public class AnsiState {
    public int state;
    public String text;

    /**
     * A clear inserts one newline per visible line, so the old output scrolls out of view.
     */
    public void adjustTo(TextView view) {
        int lines = view.getLineHeight() > 0 ? view.getHeight() / view.getLineHeight() : 0;
        if (lines > 0)
            text = "\n".repeat(lines);
    }
}
