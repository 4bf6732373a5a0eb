package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The serial log file and how the terminal shows data, so that the file reads the same: lines split
 * at newlineCode (-128: no splitting, each chunk then gets its own timestamp), each line led by a
 * timestamp when timestampFormat is set, text or hex, and ended with the newline bytes (LF if none).
 */
public class LogWriter {
    private static final byte[] LF = {10};
    public OutputStream stream;
    public String folder, fileName;
    /** Cleared when a write failed, so the failure is reported once. */
    public boolean enabled;
    /** 1: the next data starts a line (set on a new connection), 0: within a line. */
    public int sessionState;
    public SimpleDateFormat timestampFormat;
    public byte[] newline;
    public boolean echoSent, hexMode;
    public byte newlineCode;
    private boolean pendingCr;

    public void write(Date date, byte[] data) throws IOException {
        for (int start = 0; start < data.length; ) {
            int end = start;
            while (end < data.length && (newlineCode == -128 || data[end] != newlineCode)) {
                end++;
            }
            boolean lineEnd = end < data.length;
            if ((sessionState == 1 || newlineCode == -128) && timestampFormat != null) {
                stream.write(timestampFormat.format(date).getBytes());
            }
            sessionState = 0;
            if (hexMode) {
                // hex shows the newline byte too
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < (lineEnd ? end + 1 : end); i++) {
                    sb.append(String.format("%02X ", data[i]));
                }
                stream.write(sb.toString().getBytes());
            } else {
                // as in CR+LF mode, a CR before the newline byte belongs to the line ending, also
                // when it ended the chunk before: a CR that ends a chunk waits for the next one
                if (pendingCr && !(lineEnd && end == start))
                    stream.write(13);
                pendingCr = !lineEnd && newlineCode != -128 && end > start && data[end - 1] == 13;
                int stop = pendingCr || lineEnd && end > start && data[end - 1] == 13 ? end - 1 : end;
                stream.write(data, start, stop - start);
            }
            if (lineEnd) {
                stream.write(newline != null ? newline : LF);
                sessionState = 1;
            }
            start = end + 1;
        }
    }
}
