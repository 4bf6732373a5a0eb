package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A running upload. XMODEM blocks go out as the receiver's replies arrive (see
 * TerminalFragment.appendReceived); a raw upload, blockSize 0, sends its next block whenever the
 * send queue runs empty.
 */
public class UploadState {
    public final TerminalFragment fragment;
    public final UploadTracker tracker;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<byte[]> blocks = new ArrayList<>();
    /** What is uploaded; null once the upload ended. */
    public Object source;
    public int blockSize, blockIndex, retryCount;
    public boolean waitingForReply, awaitingStart;

    /**
     * XMODEM blocks are padded with SUB (26) to the block size.
     */
    public UploadState(TerminalFragment fragment, UploadTracker tracker, Object source, byte[] content) {
        this.fragment = fragment;
        this.tracker = tracker;
        this.source = source;
        boolean xmodem = tracker.protocol >= 2 && tracker.protocol <= 4;
        int size = tracker.protocol == 2 || tracker.protocol == 3 ? 128 : 1024;
        for (int i = 0; i < content.length; i += size) {
            byte[] block = Arrays.copyOfRange(content, i, xmodem ? i + size : Math.min(content.length, i + size));
            Arrays.fill(block, Math.min(size, content.length - i), block.length, (byte) 26);
            blocks.add(block);
        }
        blockSize = xmodem ? size : 0;
        awaitingStart = waitingForReply = xmodem;
    }

    public void onQueueEmpty() {
        if (blockSize != 0 || source == null)
            return;
        if (blockIndex < blocks.size()) {
            handler.post(new UploadTask(this, 3));
            handler.post(new UploadSendTask(this, 3, blocks.get(blockIndex++)));
        } else {
            handler.post(new UploadTask(this, 1));
        }
    }
}
