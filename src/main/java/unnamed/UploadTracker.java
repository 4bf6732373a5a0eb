package unnamed;

/**
 * Upload settings kept between uploads: protocol 2 XMODEM, 3 XMODEM-CRC, 4 XMODEM-1K, others
 * raw.
 */
public class UploadTracker {
    public int protocol;
}
