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
        TerminalFragment f = fragment;
        try {
            if (kind == 1) {
                f.sendBytes(null, TerminalUtil.readAll(f.getActivity(), data.getData()), false, f.echoSent, f.sendDelay, 0);
                return;
            }
            // Saved like quick save: without the view's leading newline, with a final one.
            byte[] text = f.outputView.getText().toString().getBytes();
            try (OutputStream out = f.getActivity().getContentResolver().openOutputStream(data.getData(), "wt")) {
                if (text.length > 1)
                    out.write(text, 1, text.length - 1);
                if (f.atLineStart)
                    out.write(10);
            }
            f.showToast("Saved");
        } catch (Exception e) {
            f.showToast((kind == 1 ? "Could not send file: " : "Could not save file: ") + e.getMessage());
        }
    }
}
