/*
 * Shows Bluetooth LE devices in a list and runs timed scans that fill it. The device list lives in
 * the activity's log buffer (scanData), which is fetched in onStart and dropped in onStop.
 * updateDeviceList seeds the list with bonded LE devices and the remembered last device.
 * updateDeviceEntry merges each scan result into the list and keeps it sorted, so binary search
 * can find insertion points. startScan picks a scan path, posts a 10-second timeout and swaps the
 * menu to a stop item, and stopScan undoes this; both synchronize on the fragment, as do the list
 * updates.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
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
import java.util.Iterator;
import java.util.Set;

public class DevicesLEFragment extends ListFragment {
    public static final int NO_SCAN = 0;

    /**
     * Display settings loaded from default shared preferences in onResume and written back when
     * the matching menu item is toggled.
     */
    public boolean sortByRssi;
    public boolean filterEnabled;
    public boolean showUnnamed;
    /**
     * onResume sets this to the stored address or to an empty string, so updateDeviceList can call
     * isEmpty on it without a null check.
     */
    public String lastAddress;
    /**
     * Null before M and from S on, where location is not consulted; on M to R it is the OR of the
     * GPS and network provider states.
     */
    public Boolean locationEnabled = null;
    /**
     * Recomputed only on S and later; on earlier versions it keeps its false default.
     */
    public boolean permissionMissing = false;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;
    public LeScanCallback scanCallback;
    public StateReceiver broadcastReceiver;
    public IntentFilter intentFilter;
    public ClickRunnable stopScanRunnable;
    public Handler handler;
    /**
     * Shared device list and last-device slot; it is null outside onStart..onStop, which turns
     * updateDeviceEntry and the seeding in updateDeviceList into no-ops.
     */
    public LogBuffer scanData;
    public DeviceListAdapter listAdapter;
    /**
     * Set in onCreateOptionsMenu; startScan reads it directly, so the menu must exist before a
     * scan starts.
     */
    public Menu optionsMenu;
    // 1 while no scan is running
    public int scanMode = 1;

    public DevicesLEFragment() {}

    /**
     * Merges one scan result into scanData.devices. The method is static but locks the fragment,
     * which is the same monitor as the synchronized instance methods, so merges never interleave
     * with a rebuild or with a scan start or stop. Results that arrive after onStop, or once
     * scanMode is back to 1, are dropped.
     */
    public static void updateDeviceEntry(DevicesLEFragment fragment, DeviceEntry entry) {
        synchronized (fragment) {
            if (fragment.scanData == null || fragment.scanMode == 1)
                return;

            int entryIndex;
            ArrayList entryList = fragment.scanData.devices;

            // In rssi order, an existing equal entry must leave the list first because its
            // position depends on its old rssi; the entry is then re-inserted at the position for
            // the new reading.
            if (fragment.sortByRssi) {
                if ((entryIndex = entryList.indexOf(entry)) >= 0) {
                    // keep the listed entry unless the new rssi is higher
                    if (entryList.get(entryIndex) == fragment.scanData.lastDevice) {
                        entryList.remove(entryIndex);
                    } else if (entry.rssi > ((DeviceEntry) entryList.get(entryIndex)).rssi) {
                        entryList.remove(entryIndex);
                    } else {
                        return;
                    }
                }
                // binarySearch with comparator 3 needs the list already in that order, which
                // updateDeviceList and the sortRssi menu item keep. After the removal above the
                // entry is normally absent, so the result is -(insertion point) - 1.
                entryIndex = Collections.binarySearch(entryList, entry, new DeviceSortComparator(3));
            } else {
                // In name order a found entry keeps its place; only the last-device placeholder
                // object is swapped for the scanned entry so it carries live data.
                entryIndex = Collections.binarySearch(entryList, entry, new DeviceSortComparator(2));
                if (entryIndex >= 0) {
                    if (entryList.get(entryIndex) == fragment.scanData.lastDevice) {
                        entryList.set(entryIndex, entry);
                        fragment.listAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

            // A non-negative index here means an equal entry is already listed, so the result is
            // ignored. Example: binarySearch returning -3 means insertion point 2, and the entry
            // is added at index 2.
            if (entryIndex < 0) {
                entryList.add(-entryIndex - 1, entry);

                // Unnamed entries are still stored, but they only refresh the view when
                // showUnnamed is set.
                if (fragment.showUnnamed || PermissionUtils.hasName(entry)) {
                    fragment.listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebuilds the part of the list that does not come from scanning: the remembered device and
     * bonded LE devices. Entries are appended without regard to order and sorted at the end, so
     * the binary searches in updateDeviceEntry stay valid. The adapter is refreshed even when the
     * guard skips all of this.
     */
    public final synchronized void updateDeviceList() {
        if (this.scanData != null && this.bluetoothAdapter != null &&
                getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From S on, permission is rechecked on each call; a missing permission skips the
                // seeding, but the sort and refresh still run.
                this.permissionMissing = (PermissionChecker.checkBluetoothPermission(getActivity()) != PackageManager.PERMISSION_GRANTED);
            }
            if (!this.permissionMissing) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // With the use-last-device preference on and an address stored, an existing
                // placeholder whose address matches is reused. This keeps its object identity
                // stable, which updateDeviceEntry compares with ==.
                if (prefs.getBoolean(getString(R.string.preference_use_last_device), false) &&
                        !this.lastAddress.isEmpty()) {
                    DeviceEntry lastDevice = (DeviceEntry) this.scanData.lastDevice;

                    if (lastDevice == null || !lastDevice.device.getAddress().equals(this.lastAddress)) {
                        BluetoothDevice remoteDevice = this.bluetoothAdapter.getRemoteDevice(this.lastAddress);
                        // rssi -32768 is the lowest 16-bit value, so any scanned reading for this
                        // device is higher and replaces the placeholder in rssi order.
                        this.scanData.lastDevice = new DeviceEntry(remoteDevice, -32768);
                    }
                } else {
                    this.scanData.lastDevice = null;
                }

                ArrayList devices = this.scanData.devices;
                Set<BluetoothDevice> pairedDevices = this.bluetoothAdapter.getBondedDevices();
                for (Iterator<BluetoothDevice> it = pairedDevices.iterator(); it.hasNext(); ) {
                    BluetoothDevice device = it.next();
                    DeviceEntry entry = new DeviceEntry(device, -32768);
                    // Only devices whose type is DEVICE_TYPE_LE are added, so classic and
                    // dual-mode bonded devices are skipped; contains prevents duplicates when this
                    // runs again.
                    if (!devices.contains(entry) && device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        devices.add(entry);
                    }
                }

                DeviceEntry lastDevice = (DeviceEntry) this.scanData.lastDevice;
                // The last device is listed even when it is neither bonded nor found by the scan.
                if (lastDevice != null && !devices.contains(lastDevice)) {
                    devices.add(lastDevice);
                }
            }

            // The appends above leave the list unordered, so it is sorted in the active order before
            // the adapter shows it.
            Collections.sort(this.scanData.devices, new DeviceSortComparator(this.sortByRssi ? 3 : 2));
        }
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Marks a device as the selection. Name, address and the use-last-device flag go to
     * preferences through apply, which writes asynchronously. lastAddress is updated at once so
     * the next rebuild and redraw see the new selection.
     */
    public final void saveSelectedDevice(DeviceEntry entry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor store = prefs.edit();
        store.putString(getString(R.string.preference_last_device_name), entry.name);
        store.putString(getString(R.string.preference_last_device_address), entry.device.getAddress());
        store.putBoolean(getString(R.string.preference_use_last_device), true);
        store.apply();
        this.lastAddress = entry.device.getAddress();
        this.listAdapter.notifyDataSetChanged();
    }

    /*
     * Bluetooth device scan
     */

    public final synchronized void startScan() {
        // Without an adapter, an enabled adapter or BLE support, the list is emptied instead of
        // scanning.
        if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()
                || !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            this.scanData.devices.clear();
            this.listAdapter.notifyDataSetChanged();
            return;
        }

        // A scan is already running.
        if (this.scanMode != 1)
            return;

        // Mode 3 ends in classic discovery through startDiscovery, and mode 2 runs ScanTask.
        int newScanMode = 3;
        // When Permissions.check returns false the scan does not start here.
        if (!Permissions.check(3, this))
            return;

        // Only M through R check location permission in this method. Without it, a dialog is shown
        // and no scan starts. With it, mode 2 is used only when location is on, and otherwise
        // discovery (mode 3). locationEnabled is unboxed here; onResume sets it to true or false
        // on these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkLocationPermission(getActivity()) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.location_permission_title);
                builder.setMessage(R.string.location_permission_grant2);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(3, this));
                builder.show();
                return;
            } else if (this.locationEnabled) {
                newScanMode = 2;
            }
        } else {
            newScanMode = 2;
        }

        // Once scanMode leaves 1, updateDeviceEntry starts accepting results.
        this.scanMode = newScanMode;
        MenuItem startScan = this.optionsMenu.findItem(R.id.startScan);
        // The title and the menu items are switched only when the inflated menu contains
        // startScan.
        if (startScan != null) {
            ((BaseActivity) getActivity()).getTitleBar().setStatus("Scanning...");
            optionsMenu.findItem(R.id.startScan).setVisible(false);
            optionsMenu.findItem(R.id.stopScan).setVisible(true);
        }

        // Clearing the list and then calling updateDeviceList leaves only the remembered and
        // bonded LE devices before any results arrive.
        this.scanData.devices.clear();
        this.scanData.scanFinished = false;

        this.updateDeviceList();

        if (this.scanMode == 2) {
            ScanTask scanTask = new ScanTask(this);
            scanTask.execute();
        } else {
            this.bluetoothAdapter.startDiscovery();
        }
        // The timeout runs after 10 000 ms; stopScan removes this callback, so a manual stop
        // cancels it.
        this.handler.postDelayed(this.stopScanRunnable, 10000L);
    }

    /**
     * Stops whichever scan path is active. scanMode is reset before the view checks, so the state
     * stays correct even when the fragment has lost its activity or menu; only the UI update is
     * skipped then.
     */
    public final synchronized void stopScan() {
        if (this.scanMode == 1)
            return;
        this.handler.removeCallbacks(stopScanRunnable);
        // GattUtil.scanModeOf maps the stored mode to a stop action; a result other than 1 or 2
        // stops nothing, but scanMode is still reset below.
        switch (GattUtil.scanModeOf(this.scanMode)) {
            case 1:
                this.leScanner.stopScan(this.scanCallback);
                break;
            case 2:
                this.bluetoothAdapter.cancelDiscovery();
                break;
        }
        this.scanMode = 1;
        if (getActivity() == null || this.scanData == null || this.optionsMenu == null
                || this.optionsMenu.findItem(R.id.startScan) == null)
            return;
        this.listAdapter.notifyDataSetChanged();
        ((BaseActivity) getActivity()).getTitleBar().setStatusResource(R.string.title_devices_le);
        optionsMenu.findItem(R.id.startScan).setVisible(true);
        optionsMenu.findItem(R.id.stopScan).setVisible(false);
    }

    /*
     * lifecycle
     */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // leScanner stays null when the device has no adapter.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The Handler binds to the looper of the thread running onCreate, so the scan timeout runs
        // on that thread.
        this.handler = new Handler();
        this.stopScanRunnable = new ClickRunnable(8, this);
        this.leScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        this.scanCallback = new LeScanCallback(this);
        this.broadcastReceiver = new StateReceiver(1, this);
        this.intentFilter = new IntentFilter();
        // These two broadcasts belong to classic discovery (mode 3); the receiver is registered in
        // onStart and removed in onStop.
        this.intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        this.intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    @Override
    public final void onStart() {
        super.onStart();

        try {
            // The host activity must implement SerialListener; any other host fails here with a
            // ClassCastException that names the activity.
            this.scanData = ((SerialListener) getActivity()).getLogBuffer();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BluetoothLeContext.Holder");
        }

        CompatUtils.registerReceiver(getActivity(), this.broadcastReceiver, this.intentFilter);
        // A new adapter is built on every start, over the device list of the current log buffer.
        this.listAdapter = new DeviceListAdapter(this, getActivity(), this.scanData.devices);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaching the adapter and nulling scanData turns later scan results and list seeding
        // into no-ops until onStart runs again.
        setListAdapter(null);
        getActivity().unregisterReceiver(this.broadcastReceiver);
        this.scanData = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onStop detached the adapter, so it is attached again here.
        if (this.getListAdapter() != this.listAdapter) {
            this.setListAdapter(this.listAdapter);
        }
        registerForContextMenu(getListView());

        // check if location enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.locationEnabled = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Starts at false, and a provider query that throws is ignored; location counts as on
            // when either provider reports enabled.
            this.locationEnabled = false;

            try {
                locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {}

            try {
                locationEnabled |= locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ignored) {}
        } else {
            this.locationEnabled = null;
        }

        // read preferences and update options menu
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.sortByRssi = prefs.getBoolean(getString(R.string.preference_sort_rssi), false);
        this.filterEnabled = prefs.getBoolean(getString(R.string.preference_filter_enabled), false);
        this.showUnnamed = prefs.getBoolean(getString(R.string.preference_show_unnamed), false);
        this.lastAddress = prefs.getString(getString(R.string.preference_last_device_address), "");
        if (optionsMenu != null) {
            MenuItem showUnnamedItem = optionsMenu.findItem(R.id.showUnnamed);
            if (showUnnamedItem != null) {
                optionsMenu.findItem(R.id.showUnnamed).setChecked(this.showUnnamed);
                optionsMenu.findItem(R.id.filter).setChecked(this.filterEnabled);
                // The filter item is disabled only when location is known to be off. The stored
                // values come from autoboxing, which yields the cached Boolean.FALSE, so the
                // identity check matches false.
                optionsMenu.findItem(R.id.filter).setEnabled(this.locationEnabled != Boolean.FALSE);
            }
        }
        // Runs after lastAddress and sortByRssi are loaded, because updateDeviceList uses both.
        this.updateDeviceList();
    }

    @Override
    public final void onPause() {
        unregisterForContextMenu(getListView());
        // Leaving the screen ends any scan along with its pending timeout.
        stopScan();
        super.onPause();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page stops scanning. Showing it rereads lastAddress and redraws; if that read
        // throws a NullPointerException, lastAddress keeps its old value.
        if (!isVisibleToUser)
            this.stopScan();
        else {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                this.lastAddress = prefs.getString(getString(R.string.preference_last_device_address), "");
            } catch (NullPointerException e) {
            }
            if (this.listAdapter != null)
                this.listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_devices_le, menu);
        this.optionsMenu = menu;

        if (menu instanceof MenuBuilder)
            ((MenuBuilder) menu).optionalIconsVisible = true;

        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            menu.findItem(R.id.bluetooth).setEnabled(false);
        // Scanning is hidden when the adapter or BLE support is missing, the same conditions under
        // which startScan returns early.
        if (this.bluetoothAdapter == null || !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            menu.findItem(R.id.startScan).setVisible(false);
        }
        // Location items are shown only on M through R, the versions on which startScan checks
        // location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            menu.findItem(R.id.locationServices).setVisible(false);
            menu.findItem(R.id.locationPermission).setVisible(false);
        }
        menu.findItem((this.sortByRssi ? R.id.sortRssi : R.id.sortName)).setChecked(true);
        menu.findItem(R.id.showUnnamed).setChecked(this.showUnnamed);
        menu.findItem(R.id.filter).setChecked(this.filterEnabled);
        menu.findItem(R.id.filter).setEnabled(this.locationEnabled != Boolean.FALSE);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.startScan) {
            this.startScan();
            return true;
        } else if (item.getItemId() == R.id.stopScan) {
            this.stopScan();
            return true;
        } else if (item.getItemId() == R.id.bluetooth) {
            Intent bluetoothIntent = new Intent();
            bluetoothIntent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            this.startActivity(bluetoothIntent);
            return true;
        } else if (item.getItemId() == R.id.locationServices) {
            Intent locationIntent = new Intent();
            locationIntent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            this.startActivity(locationIntent);
            return true;
        } else if (item.getItemId() == R.id.sortName) {
            item.setChecked(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor store = prefs.edit();
            store.putBoolean(getString(R.string.preference_sort_rssi), false).apply();
            this.sortByRssi = false;
            // Sorting in place keeps the list in the order that updateDeviceEntry's binary search
            // expects after the switch.
            Collections.sort(this.scanData.devices, new DeviceSortComparator(2));
            this.listAdapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.sortRssi) {
            item.setChecked(true);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor store = prefs.edit();
            store.putBoolean(getString(R.string.preference_sort_rssi), true).apply();
            this.sortByRssi = true;
            Collections.sort(this.scanData.devices, new DeviceSortComparator(3));
            this.listAdapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.showUnnamed) {
            // The new value is the inverse of the current check mark, and it is persisted before
            // the redraw.
            this.showUnnamed = !item.isChecked();
            item.setChecked(this.showUnnamed);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor store = prefs.edit();
            store.putBoolean(getString(R.string.preference_show_unnamed), this.showUnnamed).apply();
            this.listAdapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.filter) {
            // Toggled the same way as showUnnamed, from the inverse of the current check mark.
            this.filterEnabled = !item.isChecked();
            item.setChecked(this.filterEnabled);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor store = prefs.edit();
            store.putBoolean(getString(R.string.preference_filter_enabled), this.filterEnabled).apply();
            this.listAdapter.notifyDataSetChanged();
            return true;
        } else if (item.getItemId() == R.id.locationPermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            CharSequence text = TerminalUtil.fromHtml(getString(2131886183));
            builder.setMessage(text);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // A long-press saves the row as the selected device before any action is chosen; a null
        // item adds no entries.
        DeviceEntry item = (DeviceEntry) getListAdapter().getItem(info.position);
        if (item == null) {
            return;
        }

        this.saveSelectedDevice(item);
        // Group 2 marks these entries for onContextItemSelected; item id 1 connects and id 2 opens
        // the detail fragment.
        menu.add(2, 1, 0, "Connect");
        menu.add(2, 2, 0, "Edit");
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != 2) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DeviceEntry selectedDevice = (DeviceEntry) getListAdapter().getItem(contextInfo.position);
        if (selectedDevice == null) {
            return super.onContextItemSelected(item);
        }

        switch (item.getItemId()) {
            // connect takes no device, so it acts on the selection that was stored when the
            // context menu was built.
            case 1:
                ((MainActivity) getActivity()).connect();
                return true;
            case 2:
                // Unnamed devices get the "-unnamed-" label in the detail fragment's arguments.
                String name = PermissionUtils.hasName(selectedDevice) ? selectedDevice.name : "-unnamed-";
                String address = selectedDevice.device.getAddress();
                Fragment fragment = new DeviceFragment();
                Bundle args = new Bundle();
                args.putString("name", name);
                args.putString("address", address);
                fragment.setArguments(args);

                ((MainActivity) getActivity()).showFragment(fragment, "device");

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DeviceEntry item = (DeviceEntry) getListAdapter().getItem(position);
        if (item == null) {
            return;
        }

        // A tap stores the device and connects at once.
        this.saveSelectedDevice(item);
        ((MainActivity) getActivity()).connect();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Code 11 is handed to Permissions.onResult. Code 10 retries startScan when granted, and
        // otherwise shows a dialog.
        if (requestCode == 11) {
            Permissions.onResult(3, this, granted, new PermissionCallback(2, this));
        } else if (requestCode == 10) {
            if (granted) {
                Log.d("DevicesLEFragment", "location permission granted");
                this.startScan();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(2131886210);
                builder.setMessage(R.string.location_permission_missing);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new PermissionDismissListener());
                builder.show();
            }
        }
    }
}
