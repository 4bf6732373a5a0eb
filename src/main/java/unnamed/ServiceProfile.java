package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * A GATT serial profile. The base class (kind 12) stands for a custom profile whose characteristics
 * the connection already holds; it sees every write, change and descriptor event first and does
 * nothing with them.
 */
public class ServiceProfile {
    public ServiceProfile(int kind) {
    }

    /** Sets the connection's read and write characteristics from the service. */
    public boolean initService(BluetoothGattService service) {
        return true;
    }

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }
}
