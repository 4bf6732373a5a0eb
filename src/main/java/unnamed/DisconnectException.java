package unnamed;

import java.io.IOException;

/** The device ended the link in order: its data stream ended. */
public class DisconnectException extends IOException {
    public DisconnectException() {
        super("disconnected");
    }
}
