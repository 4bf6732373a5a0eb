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
        UploadState s = state;
        TerminalFragment f = s.fragment;
        if (s.source == null)
            return;
        int count = s.blocks.size();
        if (kind == 0) {
            f.disconnect("Upload failed: block " + (s.blockIndex + 1) + " not acknowledged", null);
        } else if (kind == 1) {
            f.updateProgress(count, count, "Upload finished");
            f.disconnect("Upload finished", null);
        } else if (kind == 2) {
            s.waitingForReply = true;
            f.sendBytes(null, new byte[]{4}, false, false, 0, 0);
        } else {
            f.updateProgress(s.blockIndex, count, "Block " + (s.blockIndex + 1) + " of " + count);
        }
    }
}
