package unnamed;

import java.io.IOException;

/** Writing the log file failed; only logging stops. The cause carries the message. */
public class LoggingException extends IOException {
    public LoggingException(IOException cause) {
        super(cause);
    }
}
