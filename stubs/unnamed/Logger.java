// Stand-in for the bundled library's log helper: logs, never throws.
package unnamed;

import android.util.Log;

public final class Logger {
    public static void logInvalidArgument(String message) {
        Log.w("Logger", new IllegalArgumentException(message));
    }

    public static void logError(String message) {
        Log.e("Logger", message);
    }
}
