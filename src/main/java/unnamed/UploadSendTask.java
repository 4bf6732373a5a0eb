/*
 * Sends one upload block through the terminal when run on the main thread; if the upload ended
 * first (source null), the block is dropped.
 */
package unnamed;

/**
 * Sends one upload block.
 */
public class UploadSendTask implements Runnable {
    public final UploadState state;
    public final int kind;
    public final byte[] block;

    public UploadSendTask(UploadState state, int kind, byte[] block) {
        this.state = state;
        this.kind = kind;
        this.block = block;
    }

    @Override
    public void run() {
        if (state.source != null)
            state.fragment.sendBytes(null, block, false, false, 0, 0);
    }
}
