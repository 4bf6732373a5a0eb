package unnamed;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.View;

/**
 * Terminal jobs run later: 3 replays what the service queued, 4 restores the text of a
 * recreated view, 5 sends the next queued packet, 6 scrolls to the end.
 */
public class TerminalTask implements Runnable {
    public final TerminalFragment fragment;
    public final int kind;

    public TerminalTask(TerminalFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            fragment.sendNext();
        } else if (kind == 3) {
            fragment.busyBar.setVisibility(View.GONE);
            fragment.statusLabel.setVisibility(View.GONE);
            fragment.outputView.setAlpha(1f);
            if (fragment.service != null) {
                // The replay is collected in pendingText and shown at once.
                SpannableStringBuilder text = new SpannableStringBuilder();
                fragment.pendingText = text;
                fragment.service.attach(fragment);
                fragment.pendingText = null;
                fragment.flushOutput(text);
            }
        } else {
            if (kind == 4 && fragment.savedText != null)
                fragment.outputView.setText(fragment.savedText);
            Layout layout = fragment.outputView.getLayout();
            if (layout != null)
                fragment.outputView.scrollTo(0, Math.max(0, layout.getLineTop(fragment.outputView.getLineCount())
                        - fragment.outputView.getHeight() + fragment.outputView.getTotalPaddingTop() + fragment.outputView.getTotalPaddingBottom()));
        }
    }
}
