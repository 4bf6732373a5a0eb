/*
 * onCreateView fills the form from the default preferences, each key being a string resource
 * prefix followed by the address. onPause writes the form back, so every pause saves it. The pick
 * button creates one BleProfileView on the first click, and onDestroy closes its GATT connection.
 */
package unnamed;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Editor of one LE device, given by the "name" and "address" arguments: its custom GATT profile,
 * on or off, with the service, read and write characteristic UUIDs. It is saved when the editor
 * is left, under the keys that TerminalFragment.connect reads for that address. The button lists
 * the device's services; picking one fills in its UUIDs.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener {
    public static final int[] UUID_FIELDS = {R.id.gatt_service, R.id.gatt_read, R.id.gatt_write};
    public View view;
    public BleProfileView profileView;

    public final String key(int prefix) {
        return getString(prefix) + getArguments().getString("address");
    }

    public final TextView field(int index) {
        return view.findViewById(UUID_FIELDS[index]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        view = inflater.inflate(R.layout.fragment_device, container, false);
        ((TextView) view.findViewById(R.id.device_name)).setText(getArguments().getString("name"));
        ((TextView) view.findViewById(R.id.device_details)).setText(getArguments().getString("address"));
        ((CheckBox) view.findViewById(R.id.gatt_custom)).setChecked(prefs.getBoolean(key(R.string.override_gatt_prefix), false));
        // The three UUIDs are stored joined by slashes, and split drops trailing empty parts. So
        // "s//" gives one part and leaves the read and write fields unset; the loop bound covers
        // both fewer parts than fields and more.
        String[] uuids = prefs.getString(key(R.string.gatt_uuids_prefix), "").split("/");
        for (int i = 0; i < uuids.length && i < UUID_FIELDS.length; i++)
            field(i).setText(uuids[i]);
        view.findViewById(R.id.gatt_pick).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Created once and reused, so later clicks list the services already read rather than
        // connecting again.
        if (profileView == null)
            profileView = new BleProfileView(getActivity(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getArguments().getString("address")));
        // Before discovery ends, the click is parked in pendingClick and this listener is dropped;
        // a later click of the view calls pick anew.
        profileView.pick(v, (dialog, which) -> {
            BluetoothGattService service = profileView.services.get(which);
            // the characteristics that a generic serial profile finds in the service
            SerialGattConnection found = new SerialGattConnection(getActivity(), null, null);
            // The connection, built with nulls, only holds what GenericSerialProfile finds: its
            // read and write characteristics, and a missing one becomes an empty field.
            new GenericSerialProfile(found).initService(service);
            field(0).setText(service.getUuid().toString());
            field(1).setText(found.readCharacteristic != null ? found.readCharacteristic.getUuid().toString() : "");
            field(2).setText(found.writeCharacteristic != null ? found.writeCharacteristic.getUuid().toString() : "");
            ((CheckBox) view.findViewById(R.id.gatt_custom)).setChecked(true);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The three fields are joined with slashes, empty ones included, so an empty form is
        // stored as two slashes.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(key(R.string.override_gatt_prefix), ((CheckBox) view.findViewById(R.id.gatt_custom)).isChecked())
                .putString(key(R.string.gatt_uuids_prefix), field(0).getText() + "/" + field(1).getText() + "/" + field(2).getText())
                .apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A GATT connection was opened only if the button was used.
        if (profileView != null)
            profileView.gatt.close();
    }
}
