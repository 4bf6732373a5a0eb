package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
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

    /** Lists the services to pick from; a click made before they are known waits in pendingClick. */
    public void pick(View clicked, DialogInterface.OnClickListener listener) {
        if (services == null) {
            pendingClick = clicked;
            return;
        }
        String[] uuids = new String[services.size()];
        for (int i = 0; i < uuids.length; i++)
            uuids[i] = services.get(i).getUuid().toString();
        new AlertDialog.Builder(context).setTitle("GATT service").setItems(uuids, listener).show();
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
