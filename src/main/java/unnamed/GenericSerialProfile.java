/*
 * Fills a GATT connection's read and write characteristics from a discovered service by scanning
 * the service's characteristics once, in order.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/** A serial service whose characteristics are found by their properties: the first that notifies or indicates reads, the first writable one writes. */
public class GenericSerialProfile extends ServiceProfile {
    private final SerialGattConnection connection;

    public GenericSerialProfile(SerialGattConnection connection) {
        super(0);
        this.connection = connection;
    }

    @Override
    public boolean initService(BluetoothGattService service) {
        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
            int properties = c.getProperties();
            // The null checks keep the first match and any characteristic set before the call. One
            // characteristic that both notifies and is writable can fill both roles.
            if (connection.readCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                connection.readCharacteristic = c;
            }
            if (connection.writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                connection.writeCharacteristic = c;
            }
        }
        // Returns true even when nothing matched, so both fields can stay null.
        return true;
    }
}
