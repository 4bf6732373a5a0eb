package unnamed;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

/**
 * Orders the device lists. Mode 1: classic BluetoothDevices by name; mode 2: DeviceEntries by
 * name; mode 3: DeviceEntries by signal, strongest first. Named devices come before unnamed ones,
 * and the address breaks ties, so two devices never compare equal.
 */
public final class DeviceSortComparator implements Comparator {
    public final int mode;

    public DeviceSortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        if (mode == 1) {
            BluetoothDevice d1 = (BluetoothDevice) a, d2 = (BluetoothDevice) b;
            return byName(d1.getName(), d1.getAddress(), d2.getName(), d2.getAddress());
        }
        DeviceEntry e1 = (DeviceEntry) a, e2 = (DeviceEntry) b;
        if (mode == 3 && e1.rssi != e2.rssi)
            return e1.rssi > e2.rssi ? -1 : 1;
        return byName(e1.name, e1.device.getAddress(), e2.name, e2.device.getAddress());
    }

    static int byName(String name1, String address1, String name2, String address2) {
        boolean named1 = name1 != null && !name1.isEmpty(), named2 = name2 != null && !name2.isEmpty();
        if (named1 != named2)
            return named1 ? -1 : 1;
        int c = named1 ? name1.compareToIgnoreCase(name2) : 0;
        return c != 0 ? c : address1.compareTo(address2);
    }
}
