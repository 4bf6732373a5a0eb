package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mode 1: the LE list's classic discovery, used where an LE scan would find nothing. Found LE
 * devices go to the list; the end of discovery ends the scan.
 */
public final class StateReceiver extends BroadcastReceiver {
    public final DevicesLEFragment fragment;

    public StateReceiver(int mode, DevicesLEFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
                DevicesLEFragment.updateDeviceEntry(fragment, new DeviceEntry(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)));
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            fragment.scanData.scanFinished = true;
            fragment.stopScan();
        }
    }
}
