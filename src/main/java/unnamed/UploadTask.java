/*
 * Runs one upload step on the main thread, chosen by kind. Every step is skipped once the upload
 * has ended and source is null.
 */
package unnamed;

/**
 * Upload steps: 0 aborts after the third NAK, 1 finishes, 2 sends EOT after the last block,
 * 3 shows the progress.
 */
public class UploadTask implements Runnable {
    public final UploadState state;
    public final int kind;

    public UploadTask(UploadState state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (state.source == null)
            return;
        int count = state.blocks.size();
        if (kind == 0) {
            state.fragment.endUpload("Upload failed: block " + (state.blockIndex + 1) + " not acknowledged", null);
        } else if (kind == 1) {
            state.fragment.updateProgress(count, count, "Upload finished");
            state.fragment.endUpload("Upload finished", null);
        } else if (kind == 2) {
            // Set before EOT (byte 4) goes out, so the receiver's reply to it is awaited.
            state.waitingForReply = true;
            state.fragment.sendBytes(null, new byte[]{4}, false, false, 0, 0);
        } else {
            // Progress is blockIndex out of all blocks and the label is one higher, e.g. index 3
            // of 10 shows "Block 4 of 10".
            state.fragment.updateProgress(state.blockIndex, count, "Block " + (state.blockIndex + 1) + " of " + count);
        }
    }
}
