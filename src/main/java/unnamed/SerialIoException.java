package unnamed;

import java.io.IOException;

/** A write or read failure of the serial link. */
public class SerialIoException extends IOException {
    public SerialIoException(Exception cause) {
        super(cause);
    }
}
