package unnamed;

import android.content.DialogInterface;

import java.io.FileOutputStream;

/**
 * Dialog buttons of the terminal. Kind 8 empties the current log file.
 */
public class DialogAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TerminalFragment fragment = (TerminalFragment) target;
        if (fragment.logWriter == null) {
            fragment.showToast("Not logging");
            return;
        }
        try {
            // Truncating also moves the write position back to the start.
            ((FileOutputStream) fragment.logWriter.stream).getChannel().truncate(0);
            fragment.showToast("Emptied " + fragment.logWriter.fileName);
        } catch (Exception e) {
            fragment.showToast("Could not empty log: " + e.getMessage());
        }
    }
}
