package unnamed;

/** Helpers of the LE list. */
public final class PermissionUtils {
    public static boolean hasName(DeviceEntry entry) {
        return entry.name != null && !entry.name.isEmpty();
    }
}
