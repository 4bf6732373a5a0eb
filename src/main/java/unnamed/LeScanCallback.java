package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/** Hands the LE scanner's results to the LE list; a failed scan ends the scan. */
public final class LeScanCallback extends ScanCallback {
    public final DevicesLEFragment fragment;

    public LeScanCallback(DevicesLEFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        DevicesLEFragment.updateDeviceEntry(fragment, new DeviceEntry(result.getDevice(), result.getRssi()));
    }

    @Override
    public void onScanFailed(int errorCode) {
        fragment.stopScan();
    }
}
