package unnamed;

import android.bluetooth.BluetoothDevice;

import java.io.IOException;

/** One Bluetooth serial link to a device. It reports connect, data and errors to its listener. */
public abstract class SerialSocket {
    public BluetoothDevice device;

    public String getName() {
        String name = device.getName();
        return name != null ? name : device.getAddress();
    }

    /** Starts connecting; the outcome arrives as onConnectState or onConnectFailed. */
    public abstract void connect(SerialListener2 listener) throws IOException;

    public abstract void write(byte[] data) throws IOException;

    /** Closes the link; the listener hears nothing more. */
    public abstract void disconnect();
}
