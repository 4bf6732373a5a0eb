package unnamed;

/** Runs again what waited for the Bluetooth permission. Mode 1: the classic list; mode 2: the LE scan. */
public final class PermissionCallback implements Runnable {
    public final int mode;
    public final Object target;

    public PermissionCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        if (mode == 1)
            ((BluetoothDeviceFragment) target).refreshDevices();
        else
            ((DevicesLEFragment) target).startScan();
    }
}
