package unnamed;

/**
 * Bytes of a multi-byte character split between chunks, for sent and received data, how many
 * replacement characters were shown for them, and the last received byte for the lone CR check.
 */
public class DecodeState {
    public byte[] pendingSent, pendingReceived;
    public int pendingChars;
    public int lastByte;
}
