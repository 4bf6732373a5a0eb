/*
 * Lists the phone's paired Bluetooth devices, except LE-only ones, and hands a chosen device to
 * the host activity. refreshDevices rebuilds the devices list that deviceAdapter displays. It runs
 * on resume, when the fragment becomes the visible page, and after the permission check passes. A
 * tap, or the Connect item of the long-press context menu, first writes the device's name and
 * address to default shared preferences through saveDevice. Only then is
 * MainActivity.onDeviceSelected called, and that call carries no device. optionsMenu is kept so
 * that a refresh can show or hide the permission menu item.
 */
package unnamed;

import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.kai_morich.serial_bluetooth_terminal.MainActivity;
import de.kai_morich.serial_bluetooth_terminal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class BluetoothDeviceFragment extends ListFragment {

    /**
     * When this is null, refreshDevices skips the bonded-device query and the list ends up holding
     * only the null placeholder entry.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * The adapter displays this same list object. It is assigned only in onCreate and is then
     * cleared and refilled in place, so notifyDataSetChanged picks up each refresh.
     */
    public ArrayList devices;
    public DeviceListAdapter deviceAdapter;
    /**
     * Recomputed only on API 31 and later. On older releases it keeps its default false, so the
     * paired list is read whenever an adapter exists.
     */
    public boolean permissionMissing;

    public Menu optionsMenu;
    public static final int DEFAULT_VALUE = 0;

    public BluetoothDeviceFragment() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // may be null if device has no Bluetooth adapter
        devices = new ArrayList();
        deviceAdapter = new DeviceListAdapter(this, getActivity(), devices);
        setListAdapter(deviceAdapter);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info carries the position of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        BluetoothDevice device = (BluetoothDevice) getListAdapter().getItem(info.position);
        // The null placeholder row gets no context menu.
        if(device == null)
            return;
        // The device is saved at long-press time because onContextItemSelected calls
        // onDeviceSelected without passing the device.
        saveDevice(device);
        // Group 1 and item id 1 are the values onContextItemSelected checks for.
        menu.add(1, 1, 0, "Connect");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so long presses open the menu only while
        // the fragment is in the foreground.
        registerForContextMenu(getListView());
        refreshDevices();
    }

    @Override
    public final void onPause() {
        unregisterForContextMenu(getListView());
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied, because the length check comes before index 0 is
        // read.
        boolean granted = grantResults.length > DEFAULT_VALUE && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Only request code 11 is handled; results for other codes are ignored.
        if (requestCode == 11) {
            Permissions.onResult(2, this, granted, new PermissionCallback(1, this));
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if(item.getGroupId()==1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            BluetoothDevice device = (BluetoothDevice) getListAdapter().getItem(info.position);
            if(device == null)
                return super.onContextItemSelected(item);
            if (item.getItemId() == 1) {
                ((MainActivity) getActivity()).onDeviceSelected();
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        BluetoothDevice device = (BluetoothDevice) getListAdapter().getItem(position);
        // Tapping the placeholder row does nothing.
        if(device == null)
            return;
        saveDevice(device);
        ((MainActivity)getActivity()).onDeviceSelected();
    }

    public final void refreshDevices() {
        if (devices == null)
            return;
        devices.clear();
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+, show the 'allow' menu item while the permission is missing
                permissionMissing = PermissionChecker.checkBluetoothPermission(getActivity()) != PackageManager.PERMISSION_GRANTED;
                // optionsMenu stays null until onCreateOptionsMenu runs, which can happen after
                // the first refresh.
                if(optionsMenu !=null && optionsMenu.findItem(R.id.bluetooth_allow)!=null) {
                    optionsMenu.findItem(R.id.bluetooth_allow).setVisible(permissionMissing);
                }
            }
            if (!permissionMissing) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {
                    // Keeps classic, dual-mode and unknown-type devices and drops LE-only ones.
                    if (!(device.getType() == BluetoothDevice.DEVICE_TYPE_LE)) {
                        devices.add(device);
                    }
                }

            }
        }
        Collections.sort(devices, new DeviceSortComparator(1));
        if(devices.isEmpty()) {
            // A single null entry stands in for an empty list; the click and context-menu handlers
            // skip it.
            devices.add(null);
        }
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.menu_bluetooth, menu);
        // Applies the permission state from a refresh that ran before this menu existed.
        if (permissionMissing) {
            menu.findItem(R.id.bluetooth_allow).setVisible(true);
        }
        // Without Bluetooth hardware the item that opens Bluetooth settings is hidden.
        if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            menu.findItem(R.id.bluetooth_enable).setVisible(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bluetooth_enable) {
            // Opens the system Bluetooth settings screen instead of switching the radio on
            // directly.
            Intent enableBtIntent = new Intent();
            enableBtIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivity(enableBtIntent);
            return true;
        } else if (item.getItemId() == R.id.bluetooth_allow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The list is refreshed at once only when Permissions.check returns true.
            if (Permissions.check(2, this)) {
                refreshDevices();
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes on becoming the visible page, in addition to the refresh in onResume.
        if(isVisibleToUser) refreshDevices();
    }

    public final void saveDevice(BluetoothDevice device) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString(getString(R.string.Nname), device.getName());
        editor.putString(getString(R.string.Naddress), device.getAddress());
        // The saved entry is always written with the Nincluded flag set to false.
        editor.putBoolean(getString(R.string.Nincluded), false);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so a read made just afterwards sees the new values.
        editor.apply();
        // Redraws the rows after the saved device has changed.
        deviceAdapter.notifyDataSetChanged();
    }

    public BluetoothDeviceFragment(int i) {}

}
