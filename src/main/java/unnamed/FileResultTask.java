/*
 * Runs on a picked document's Intent: kind 1 reads the whole document and queues it for sending
 * with the terminal's echo and delay settings; any other kind writes the output view's text into
 * it and reports the result as a toast.
 */
package unnamed;

import android.content.Intent;

import java.io.OutputStream;

/**
 * A picked document: kind 0 saves the output into it, kind 1 sends its content.
 */
public class FileResultTask implements Runnable {
    public final TerminalFragment fragment;
    public final Intent data;
    public final int kind;

    public FileResultTask(TerminalFragment fragment, Intent data, int kind) {
        this.fragment = fragment;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (kind == 1) {
                fragment.sendBytes(null, TerminalUtil.readAll(fragment.getActivity(), data.getData()), false, fragment.echoSent, fragment.sendDelay, 0);
                return;
            }
            // Saved like quick save: without the view's leading newline, with a final one.
            byte[] text = fragment.outputView.getText().toString().getBytes();
            // Mode "wt" truncates the document, so an older, longer file keeps no tail. Example:
            // the view text "\nAB" has 3 bytes and writes "AB".
            try (OutputStream out = fragment.getActivity().getContentResolver().openOutputStream(data.getData(), "wt")) {
                if (text.length > 1)
                    out.write(text, 1, text.length - 1);
                if (fragment.atLineStart)
                    out.write(10);
            }
            fragment.showToast("Saved");
        } catch (Exception e) {
            fragment.showToast((kind == 1 ? "Could not send file: " : "Could not save file: ") + e.getMessage());
        }
    }
}
