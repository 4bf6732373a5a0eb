package unnamed;

import java.io.IOException;

/** Helpers of the GATT link. */
public final class GattUtil {
    /** How a running scan ends: scanMode 2 (LE scanner) gives 1, scanMode 3 (discovery) gives 2. */
    public static int scanModeOf(int scanMode) {
        return scanMode - 1;
    }

    public static String withStatus(int status, String prefix) {
        return prefix + status;
    }

    /** Ends a connection whose setup failed, reported as a failed connect. */
    public static void fail(String message, SerialGattConnection connection) {
        connection.reportError(new IOException(message));
    }
}
