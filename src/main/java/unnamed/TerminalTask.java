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
        TerminalFragment f = fragment;
        if (kind == 5) {
            f.sendNext();
        } else if (kind == 3) {
            f.busyBar.setVisibility(View.GONE);
            f.statusLabel.setVisibility(View.GONE);
            f.outputView.setAlpha(1f);
            if (f.service != null) {
                // The replay is collected in pendingText and shown at once.
                SpannableStringBuilder text = new SpannableStringBuilder();
                f.pendingText = text;
                f.service.attach(f);
                f.pendingText = null;
                f.flushOutput(text);
            }
        } else {
            if (kind == 4 && f.savedText != null)
                f.outputView.setText(f.savedText);
            Layout layout = f.outputView.getLayout();
            if (layout != null)
                f.outputView.scrollTo(0, Math.max(0, layout.getLineTop(f.outputView.getLineCount())
                        - f.outputView.getHeight() + f.outputView.getTotalPaddingTop() + f.outputView.getTotalPaddingBottom()));
        }
    }
}
