/*
 * Connects on a thread of its own, then stays on it reading. It reports onConnectFailed on
 * failure, or onConnectState and then onDataReceived for each read until onError. disconnect
 * clears the listener before closing, so a close that breaks the blocked read or connect reports
 * nothing.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/** A classic (RFCOMM, serial port profile) link to a bonded device; a thread connects and then reads. */
public class ClassicSerialSocket extends SerialSocket implements Runnable {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private volatile SerialListener2 listener;
    private volatile boolean connected;
    private BluetoothSocket socket;

    public ClassicSerialSocket(Context context) {
    }

    @Override
    public void connect(SerialListener2 listener) throws IOException {
        this.listener = listener;
        socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // connect returns before the link is made; success or failure arrives later through the
        // listener.
        new Thread(this, "ClassicSerialSocket").start();
    }

    @Override
    public void write(byte[] data) throws IOException {
        // Set only by run after the socket connected, so writes before that throw.
        if (!connected) {
            throw new IOException("not connected");
        }
        socket.getOutputStream().write(data);
    }

    @Override
    public void disconnect() {
        listener = null;
        connected = false;
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        BluetoothSocket s = socket;
        try {
            s.connect();
        } catch (Exception e) {
            // Read before disconnect clears it; after a user disconnect it is already null, and no
            // failure is reported.
            SerialListener2 l = listener;
            disconnect();
            if (l != null) {
                l.onConnectFailed(new Date(), e);
            }
            return;
        }
        connected = true;
        SerialListener2 l = listener;
        if (l != null) {
            l.onConnectState(new Date(), true);
        }
        try {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = in.read(buffer);
                if (len < 0) {
                    throw new DisconnectException();
                }
                l = listener;
                if (l != null) {
                    // The buffer is reused by the next read, so each delivery gets a copy of just
                    // the bytes read.
                    l.onDataReceived(new Date(), Arrays.copyOf(buffer, len));
                }
            }
        } catch (Exception e) {
            l = listener;
            disconnect();
            if (l != null) {
                l.onError(new Date(), e);
            }
        }
    }
}
