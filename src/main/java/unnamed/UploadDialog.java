/*
 * Lets the user pick an upload protocol and a file, then builds the upload and starts it on the
 * terminal. The chosen list index is written straight into the shared tracker as index plus one,
 * so "Raw" is protocol 1 and "XMODEM-1K" is 4. The positive button opens the document picker
 * without closing the dialog. The picked file comes back to onActivityResult, which reads it
 * whole, installs the new UploadState on the terminal, shows the upload controls and progress, and
 * triggers the first step.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Picks the protocol and the file, then starts the upload.
 */
public class UploadDialog extends DialogFragment {
    public static final String[] PROTOCOLS = {"Raw", "XMODEM", "XMODEM-CRC", "XMODEM-1K"};
    public UploadTracker tracker;
    public TerminalFragment listener;

    public UploadDialog() {
    }

    public UploadDialog(int kind) {
    }

    /** Re-created with the activity, it finds the terminal and its tracker again. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After the activity is recreated both fields are null, so the terminal is found again by
        // its fragment tag.
        if (listener == null) {
            listener = (TerminalFragment) getFragmentManager().findFragmentByTag("terminal");
            tracker = listener.uploadTracker;
        }
        // Protocol 0, never set, maps to index 0 ("Raw"). Protocol 3 preselects index 2,
        // "XMODEM-CRC".
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Upload file")
                .setSingleChoiceItems(PROTOCOLS, Math.max(0, tracker.protocol - 1), (d, which) -> tracker.protocol = which + 1)
                .setPositiveButton("Select file", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dialog stays open while the file is picked, so the result comes back here.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((View v) ->
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1)));
        return dialog;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // A cancelled pick returns before dismiss, so the dialog stays open for another try.
        if (result != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        try {
            UploadState state = new UploadState(listener, tracker, data.getData(), TerminalUtil.readAll(getActivity(), data.getData()));
            listener.uploadState = state;
            listener.controlsView.setVisibility(View.VISIBLE);
            listener.updateButtonsFor(null);
            // XMODEM waits for the receiver's first reply before any block goes out; a raw upload
            // starts with an empty label.
            listener.updateProgress(0, state.blocks.size(), state.blockSize != 0 ? "Waiting for receiver" : "");
            // For a raw upload this posts the first block; for XMODEM it returns at once.
            state.onQueueEmpty();
        } catch (Exception e) {
            listener.showToast("Could not read file: " + e.getMessage());
        }
        dismiss();
    }
}
