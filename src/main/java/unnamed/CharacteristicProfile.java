/*
 * Sets the read and write characteristics of a connection from a table, with the row chosen by
 * variant, once the service is found.
 */
package unnamed;

import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/** A serial service with fixed read and write characteristics; variants 0, 1, 2 for SERVICE_UUID_1..3. */
public class CharacteristicProfile extends ServiceProfile {
    /**
     * Each row holds the read UUID first, then the write UUID; in the third row both are the same,
     * so one characteristic serves both ways.
     */
    private static final UUID[][] CHARACTERISTICS = {
            {UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")},
            {UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616"), UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3")},
            {UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d703"), UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d703")}};
    private final SerialGattConnection connection;
    private final int variant;

    public CharacteristicProfile(SerialGattConnection connection, int variant) {
        super(0);
        this.connection = connection;
        this.variant = variant;
    }

    @Override
    public boolean initService(BluetoothGattService service) {
        connection.readCharacteristic = service.getCharacteristic(CHARACTERISTICS[variant][0]);
        connection.writeCharacteristic = service.getCharacteristic(CHARACTERISTICS[variant][1]);
        // Returns true even when a characteristic is absent from the service, which leaves that
        // field null.
        return true;
    }
}
