package unnamed;

import android.bluetooth.BluetoothDevice;

/**
 * A device of the LE list with its last signal strength. Entries of the same device are equal;
 * their natural order is by name, then address.
 */
public final class DeviceEntry implements Comparable {
    public final BluetoothDevice device;
    public final int rssi;
    public String name;

    public DeviceEntry(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
        try {
            name = device.getName();
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceEntry && ((DeviceEntry) o).device.getAddress().equals(device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode();
    }

    @Override
    public int compareTo(Object o) {
        return new DeviceSortComparator(2).compare(this, o);
    }
}
