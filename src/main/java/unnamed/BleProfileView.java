package unnamed;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.List;

/**
 * Reads a device's GATT services, so that a custom profile can be picked from them
 * (SerialGattCallback mode 0). A wait dialog shows until discovery ends; a click made before that
 * is kept in pendingClick and performed once the services are known.
 */
public class BleProfileView {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothGatt gatt;
    public List<BluetoothGattService> services;
    public ProgressDialog dialog;
    public View pendingClick;

    public BleProfileView(Context context, BluetoothDevice device) {
        this.context = context;
        dialog = ProgressDialog.show(context, null, "Reading services ...", true);
        gatt = device.connectGatt(context, false, new SerialGattCallback(0, this), BluetoothDevice.TRANSPORT_LE);
    }

    public void showError(String message) {
        handler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        });
    }
}
