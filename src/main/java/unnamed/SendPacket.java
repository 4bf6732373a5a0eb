package unnamed;

/**
 * One queued write. Flags: 1 echo, 2 send as is, 4 append the line ending, 8 first byte of a
 * line, 16 last byte of a line, 32 framing or newline byte. data may be a shared constant array
 * and is never changed.
 */
public class SendPacket {
    public final byte[] data;
    public int delay, flags;
    /** Remaining sends; negative repeats until the queue is cleared. */
    public int repeat;
    public Object tag;

    public SendPacket(byte[] data, int delay, int flags) {
        this.data = data;
        this.delay = delay;
        this.flags = flags;
    }
}
