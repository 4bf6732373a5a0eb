package unnamed;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.AsyncTask;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Starts the LE scan off the UI thread. With the filter on, only devices that advertise one of the
 * serial services that SerialGattConnection knows are found.
 */
public final class ScanTask extends AsyncTask<Void, Void, Void> {
    public final DevicesLEFragment fragment;

    public ScanTask(DevicesLEFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<ScanFilter> filters = null;
        if (fragment.filterEnabled) {
            filters = new ArrayList<>();
            for (UUID uuid : new UUID[]{SerialGattConnection.SERVICE_UUID_1, SerialGattConnection.SERVICE_UUID_2,
                    SerialGattConnection.SERVICE_UUID_3, SerialGattConnection.SERVICE_UUID_4})
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        fragment.leScanner.startScan(filters, new ScanSettings.Builder().build(), fragment.scanCallback);
        return null;
    }
}
