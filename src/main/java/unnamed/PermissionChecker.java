package unnamed;

import android.Manifest;
import android.app.Activity;

/** Permission checks that ask for nothing; 0 (PERMISSION_GRANTED) when held. */
public final class PermissionChecker {
    /** API 31 and later: listing bonded devices needs BLUETOOTH_CONNECT. */
    public static int checkBluetoothPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** API 23 to 30: an LE scan finds nothing without the location permission. */
    public static int checkLocationPermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
