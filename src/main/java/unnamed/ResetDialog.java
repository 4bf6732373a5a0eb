package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * The special characters dialog: how to type control characters in the input field and in
 * macros.
 */
public class ResetDialog extends DialogFragment {
    public Activity activity;

    public ResetDialog() {
    }

    public ResetDialog(int kind) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Special characters")
                .setMessage(TerminalUtil.fromHtml(getString(R.string.special_chars_help)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
