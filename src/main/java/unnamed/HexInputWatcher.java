/*
 * Text watcher that, while hex mode is on, rebuilds an input field's text from its hex digits
 * after every change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * In hex input mode the input keeps only hex digits, upper case, in pairs separated by spaces.
 */
public class HexInputWatcher implements TextWatcher {
    public final TextView view;
    public boolean hexMode;
    private boolean formatting;

    public HexInputWatcher(TextView view) {
        this.view = view;
    }

    public void setHexMode(boolean hexMode) {
        this.hexMode = hexMode;
        // Reformats the current text at once; switching hex mode off leaves the text as it is.
        afterTextChanged(view.getEditableText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!hexMode || formatting || s == null)
            return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = Character.toUpperCase(s.charAt(i));
            // Character.digit also accepts non-ASCII digits and full-width letters, but all of
            // these lie above 'F', so only 0-9 and A-F remain.
            if (Character.digit(c, 16) < 0 || c > 'F')
                continue;
            // Example: "a1b" builds "A", then "A1"; the length is now 2, so a space goes in before
            // "B", giving "A1 B".
            if (sb.length() % 3 == 2)
                sb.append(' ');
            sb.append(c);
        }
        if (!sb.toString().contentEquals(s)) {
            // The replace fires this watcher again, and the flag makes that call return. Equal
            // text skips the replace, so no loop arises.
            formatting = true;
            s.replace(0, s.length(), sb);
            formatting = false;
        }
    }
}
