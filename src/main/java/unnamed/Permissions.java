package unnamed;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

/**
 * The Bluetooth permissions of API 31 and later, asked for with request code 11. The kind picks
 * them: 1 (terminal) and 2 (classic list) need BLUETOOTH_CONNECT, 3 (LE scan) BLUETOOTH_SCAN too.
 */
public final class Permissions {

    /**
     * True when granted; otherwise asks for the permission and returns false.
     */
    public static boolean check(int kind, Fragment fragment) {
        if (Build.VERSION.SDK_INT < 31)
            return true;
        String[] permissions = kind == 3 ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.BLUETOOTH_CONNECT};
        for (String permission : permissions) {
            if (fragment.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, 11);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the action that waited for the permission, or tells that it is missing.
     */
    public static void onResult(int kind, Fragment fragment, boolean granted, Runnable action) {
        if (granted)
            action.run();
        else
            Toast.makeText(fragment.getActivity(), "Bluetooth permission missing", Toast.LENGTH_LONG).show();
    }
}
