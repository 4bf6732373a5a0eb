package unnamed;

import java.io.IOException;

/** Helpers of the GATT link. */
public final class GattUtil {
    public static String withStatus(int status, String prefix) {
        return prefix + status;
    }

    /** Ends a connection whose setup failed, reported as a failed connect. */
    public static void fail(String message, SerialGattConnection connection) {
        connection.reportError(new IOException(message));
    }
}
