package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * A Bluetooth LE serial link over GATT. SerialGattCallback (mode 1) drives the setup: discovery,
 * profile, MTU and the CCCD write of the read characteristic. Writes go out in payloadSize chunks,
 * each after the previous one completed.
 */
public class SerialGattConnection extends SerialSocket {
    /** Nordic UART service. */
    public static final UUID SERVICE_UUID_1 = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /** Microchip transparent UART service. */
    public static final UUID SERVICE_UUID_2 = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    /** u-blox serial port service. */
    public static final UUID SERVICE_UUID_3 = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d701");
    /** The 0xFFE0 serial service of HM-10 style modules. */
    public static final UUID SERVICE_UUID_4 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    /** Service, read and write characteristic UUIDs of a custom profile, or null to detect one. */
    public final UUID[] customUuids;
    public volatile SerialListener2 listener;
    public BluetoothGatt gatt;
    public ServiceProfile profile;
    public BluetoothGattCharacteristic readCharacteristic, writeCharacteristic;
    public volatile boolean connected, closed;
    public boolean discovering;
    public int payloadSize = 20;
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<>();
    private boolean writing;

    public SerialGattConnection(Context context, BluetoothDevice device, UUID[] customUuids) {
        this.context = context;
        this.device = device;
        this.customUuids = customUuids;
    }

    @Override
    public void connect(SerialListener2 listener) throws IOException {
        this.listener = listener;
        discovering = true;
        gatt = device.connectGatt(context, false, new SerialGattCallback(1, this), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            throw new IOException("connectGatt failed");
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (!connected) {
            throw new IOException("not connected");
        }
        boolean idle;
        synchronized (writeQueue) {
            for (int i = 0; i < data.length; i += payloadSize) {
                writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + payloadSize)));
            }
            idle = !writing;
            writing = true;
        }
        if (idle) {
            writeNext();
        }
    }

    /** Sends the next queued chunk; called when the previous write completed. */
    public void writeNext() {
        byte[] chunk;
        synchronized (writeQueue) {
            chunk = writeQueue.poll();
            writing = chunk != null;
        }
        if (chunk != null) {
            writeCharacteristic.setValue(chunk);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                fail(new IOException("write failed"));
            }
        }
    }

    @Override
    public void disconnect() {
        listener = null;
        closed = true;
        connected = false;
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    public void log(String message) {
        SerialListener2 l = listener;
        if (l != null) {
            l.onInfo(new Date(), message);
        }
    }

    /** An I/O error after setup. */
    public void fail(IOException e) {
        SerialListener2 l = listener;
        disconnect();
        if (l != null) {
            l.onError(new Date(), e);
        }
    }

    /** An error during setup: the connect failed. */
    public void reportError(IOException e) {
        SerialListener2 l = listener;
        disconnect();
        if (l != null) {
            l.onConnectFailed(new Date(), e);
        }
    }
}
