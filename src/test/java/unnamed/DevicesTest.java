/*
 * Runs the app's main activity against shadowed Bluetooth to check the Bluetooth and LE device
 * lists, their permission prompts, scanning, the saved device and connecting through the terminal.
 * Each test must call start after setting permissions and prefs, because start fixes the adapter
 * state, binds the shadowed SerialService and builds MainActivity. The helpers drive the UI
 * through Robolectric shadows and then call idle so that work posted to the main looper runs
 * before the asserts. The SerialService created in start is kept so that tests can inspect the
 * socket it opened, and prefs is read back to check what a pick saved.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.TextView;

import de.kai_morich.serial_bluetooth_terminal.MainActivity;
import de.kai_morich.serial_bluetooth_terminal.R;
import de.kai_morich.shared.SerialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The application, adapter and default prefs are the same objects the activity and fragments
     * use, so setting them up here is what the app code sees.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    MainActivity activity;
    SerialService service;

    /**
     * Runs every task queued on the paused main looper, so posted UI updates and callbacks have
     * happened before the next assert.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a shadow device whose name and type (classic, LE or dual) decide which list shows it.
     */
    static BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setType(type);
        return d;
    }

    /**
     * Enables the adapter, sets the bonded set and turns on the LE system feature before anything
     * is built. The service's binder is registered before the activity exists, so a bind the
     * activity makes during setup gets this same service. Called with no devices, the bonded set
     * is empty.
     */
    void start(BluetoothDevice... bonded) {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        service = Robolectric.setupService(SerialService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Unchecked cast to whatever fragment type the caller assigns to; a wrong tag gives null, and
     * a wrong type fails only where the result is used.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T fragment(String tag) {
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The names the list shows, the saved device's in bold marked with a star. */
    static List<String> rows(ListFragment f) {
        // Inflates each row through the adapter, so it reads what the list would draw; an empty
        // list gives an empty result.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < f.getListAdapter().getCount(); i++) {
            TextView name = f.getListAdapter().getView(i, null, f.getListView()).findViewById(R.id.device_name);
            rows.add(name.getText() + (name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD ? "*" : ""));
        }
        return rows;
    }

    /** The permissions a fragment asked for last. */
    List<String> requested() {
        // getNextStartedActivity consumes the intent, so each call reads the next permission
        // request; a request that started no activity makes this fail.
        return Arrays.asList(shadowOf(activity).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    /**
     * Grants both runtime Bluetooth permissions; tests that call this before start see them as
     * held from the first screen on.
     */
    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Long-presses a row and picks the item of its context menu. */
    void contextMenu(ListFragment f, int row, String item) {
        // The row must be laid out as a child view, so this only works for rows on screen. Every
        // item whose title matches is clicked, and a title that matches nothing clicks nothing.
        assertTrue(f.getListView().getChildAt(row).performLongClick());
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(item))
                menu.clickOnItem(i);
        idle();
    }

    /** Back to the screen before (the shadow's onBackPressed only finishes the activity). */
    void back() {
        activity.getFragmentManager().popBackStackImmediate();
        idle();
    }

    /**
     * Checks that the terminal is showing with tabs switched off, then taps connect. The
     * connection itself may finish later, so callers wait for it.
     */
    TerminalFragment terminal() {
        TerminalFragment t = fragment("terminal");
        assertTrue(t.isVisible());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.connect));
        return t;
    }

    @Test
    public void classicListShowsBondedDevicesAndAsksForThePermission() {
        // The LE-only device must not appear, and the dual one must; before the permission is
        // granted, the list shows a placeholder row.
        start(device("00:00:00:00:00:02", "beta", BluetoothDevice.DEVICE_TYPE_CLASSIC),
                device("00:00:00:00:00:01", "Alpha", BluetoothDevice.DEVICE_TYPE_DUAL),
                device("00:00:00:00:00:03", "le", BluetoothDevice.DEVICE_TYPE_LE));
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        assertEquals(2, activity.getActionBar().getTabCount());
        BluetoothDeviceFragment f = fragment("bluetooth");
        assertTrue(f.isVisible());
        assertEquals(Arrays.asList("No Bluetooth devices"), rows(f));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.bluetooth_allow).isVisible());
        shadowOf(activity).clickMenuItem(R.id.bluetooth_allow);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT), requested());
        grant();
        // Request code 11 with result 0 (granted) is the Bluetooth permission answer; the list
        // then reloads sorted by name, Alpha before beta.
        f.onRequestPermissionsResult(11, null, new int[]{0});
        assertEquals(Arrays.asList("Alpha", "beta"), rows(f));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.bluetooth_allow).isVisible());
        shadowOf(activity).clickMenuItem(R.id.bluetooth_enable);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pickingAClassicDeviceSavesItAndOpensTheTerminal() throws Exception {
        grant();
        // Both devices are classic, so they appear on the first tab in name order and row 0 is
        // Dev.
        start(device("00:00:00:00:00:01", "Dev", BluetoothDevice.DEVICE_TYPE_CLASSIC), device("00:00:00:00:00:02", "Other", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        BluetoothDeviceFragment f = fragment("bluetooth");
        f.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("00:00:00:00:00:01", prefs.getString("device_address", null));
        assertEquals("Dev", prefs.getString("device_name", null));
        // A classic pick saves the address and name and clears connect_by_address, which the LE
        // pick further down sets instead.
        assertFalse(prefs.getBoolean("connect_by_address", true));
        TerminalFragment t = terminal();
        // Connects off the main thread, so this polls up to 500 times at 10 ms, about 5 s, running
        // the looper each time until connectionState reaches 3.
        for (int i = 0; i < 500 && t.connectionState != 3; i++) { Thread.sleep(10); idle(); }
        assertEquals(3, t.connectionState);
        assertTrue(service.socket instanceof ClassicSerialSocket);
        assertEquals("Terminal", activity.getTitle());
        back();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        assertEquals("Serial Terminal", activity.getTitle());
        // The saved device is now bold and starred, marking it as the one picked last.
        assertEquals(Arrays.asList("Dev*", "Other"), rows(f));
        contextMenu(f, 1, "Connect");
        assertEquals("Other", prefs.getString("device_name", null));
        assertTrue(fragment("terminal").isVisible());
    }

    /**
     * Tab 1 holds the LE list; selecting it and idling runs the fragment transaction before the
     * lookup by tag.
     */
    DevicesLEFragment leTab() {
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        idle();
        return fragment("le");
    }

    BluetoothLeScanner scan() throws InterruptedException {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.startScan));
        return scanning();
    }

    /** Waits for the scan that ScanTask starts off the main thread. */
    BluetoothLeScanner scanning() throws InterruptedException {
        // Polls up to about 5 s for the shadow scanner to record an active scan, since the scan
        // starts on another thread.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        for (int i = 0; i < 500 && shadowOf(scanner).getActiveScans().isEmpty(); i++) { Thread.sleep(10); idle(); }
        assertEquals("Scanning...", activity.getTitle());
        return scanner;
    }

    /** The stack hands a scan result to the scan's callback on the main thread. */
    static void result(BluetoothLeScanner scanner, String address, String name, int rssi) {
        // Delivers to every registered callback; the scan record is null and the timestamp is 0,
        // so only the device and RSSI matter.
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks())
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device(address, name, BluetoothDevice.DEVICE_TYPE_LE), null, rssi, 0));
    }

    @Test
    public void leListShowsBondedAndLastDeviceAndScanResultsInOrder() throws Exception {
        grant();
        // The saved device 09 has no name and is set before start, so it exists only as the last
        // device and not as a bonded one.
        prefs.edit().putBoolean("connect_by_address", true).putString("device_address", "00:00:00:00:00:09").apply();
        start(device("00:00:00:00:00:05", "Bonded", BluetoothDevice.DEVICE_TYPE_LE), device("00:00:00:00:00:06", "Classic", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        DevicesLEFragment f = leTab();
        // Only the LE bonded device shows; the classic one is filtered out and the unnamed last
        // device stays hidden until showUnnamed.
        assertEquals(Arrays.asList("Bonded"), rows(f));
        shadowOf(activity).clickMenuItem(R.id.showUnnamed);
        assertEquals(Arrays.asList("Bonded", "-unnamed-*"), rows(f));
        BluetoothLeScanner scanner = scan();
        result(scanner, "00:00:00:00:00:07", "Zed", -70);
        result(scanner, "00:00:00:00:00:08", "Alpha", -60);
        // Sorted by name, the unnamed entry comes after all named ones.
        assertEquals(Arrays.asList("Alpha", "Bonded", "Zed", "-unnamed-*"), rows(f));
        shadowOf(activity).clickMenuItem(R.id.sortRssi);
        // By RSSI: Alpha at -60 beats Zed at -70, and Bonded, never seen in a scan, follows them.
        assertEquals(Arrays.asList("Alpha", "Zed", "Bonded", "-unnamed-*"), rows(f));
        result(scanner, "00:00:00:00:00:07", "Zed", -50);
        result(scanner, "00:00:00:00:00:08", "Alpha", -90);
        result(scanner, "00:00:00:00:00:09", "Last", -80);
        // Zed moves up with -50, and Alpha stays above Last at -80 even though its new reading is
        // -90. The result for 09 gives the last device a name, so the starred row is now Last* and
        // the -unnamed- row is gone.
        assertEquals(Arrays.asList("Zed", "Alpha", "Last*", "Bonded"), rows(f));
        assertTrue(prefs.getBoolean("sort_rssi", false) && prefs.getBoolean("show_unnamed", false));
        shadowOf(activity).clickMenuItem(R.id.stopScan);
        assertEquals("Bluetooth LE", activity.getTitle());
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
        idle();
        // Leaving the tab and coming back keeps the scanned list and its order.
        assertEquals(Arrays.asList("Zed", "Alpha", "Last*", "Bonded"), rows(leTab()));
    }

    @Test
    public void scanEndsAfterTenSecondsOrOnLeavingAndTheMenuItemsWork() throws Exception {
        grant();
        start();
        DevicesLEFragment f = leTab();
        shadowOf(activity).clickMenuItem(R.id.filter);
        assertTrue(prefs.getBoolean("filter_enabled", false));
        BluetoothLeScanner scanner = scan();
        // With the filter on, the scan is started with four ScanFilters.
        assertEquals(4, shadowOf(scanner).getActiveScans().get(0).scanFilters().size());
        // Advancing the clock by 10 s fires the scan's timeout. scanMode goes back to 1, the same
        // value asserted after a refused start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, f.scanMode);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        scan();
        // Switching to the other tab stops a running scan too.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
        idle();
        assertEquals(1, f.scanMode);
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        leTab();
        shadowOf(activity).clickMenuItem(R.id.bluetooth);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.locationServices);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.locationPermission);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("location permission"));
    }

    @Test
    public void permissionResultsRetryTheScanOrTellWhatIsMissing() throws Exception {
        // Only CONNECT is held, so startScan asks for SCAN first and then CONNECT, and does not
        // scan.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        start();
        DevicesLEFragment f = leTab();
        shadowOf(activity).clickMenuItem(R.id.startScan);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), requested());
        assertEquals(1, f.scanMode);
        // A denied answer to code 11 shows a toast, and a granted one starts the scan. Code 10
        // also retries on a grant, but on a denial it shows the location dialog instead.
        f.onRequestPermissionsResult(11, null, new int[]{-1});
        assertEquals("Bluetooth permission missing", ShadowToast.getTextOfLatestToast());
        grant();
        f.onRequestPermissionsResult(11, null, new int[]{0});
        scanning();
        f.stopScan();
        f.onRequestPermissionsResult(10, null, new int[]{0});
        scanning();
        f.stopScan();
        f.onRequestPermissionsResult(10, null, new int[]{-1});
        assertEquals("Location permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void discoveryAddsFoundLeDevicesUntilItEnds() {
        grant();
        start();
        DevicesLEFragment f = leTab();
        // the scan startScan picks on API 23 to 30 while location is off
        f.scanMode = 3;
        // Discovery results arrive as ACTION_FOUND broadcasts. Type 2 (LE) gives device 02,
        // Found2, and type 1 (classic) gives 01, Found1, so only Found2 is listed.
        adapter.startDiscovery();
        for (int type : new int[]{BluetoothDevice.DEVICE_TYPE_LE, BluetoothDevice.DEVICE_TYPE_CLASSIC})
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:00:00:00:00:0" + type, "Found" + type, type)));
        idle();
        assertEquals(Arrays.asList("Found2"), rows(f));
        // The finish broadcast marks the scan data finished, returns scanMode to 1 and leaves the
        // adapter not discovering.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertTrue(f.scanData.scanFinished);
        assertEquals(1, f.scanMode);
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void pickingAnLeDeviceConnectsOverGattWithTheProfileSetInItsEditor() {
        grant();
        start(device("00:00:00:00:00:05", "Le", BluetoothDevice.DEVICE_TYPE_LE));
        DevicesLEFragment f = leTab();
        f.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(prefs.getBoolean("connect_by_address", false));
        assertEquals("Le", prefs.getString("device_name", null));
        terminal();
        // An LE pick connects over GATT to the picked address, and with no profile edited yet
        // there are no custom UUIDs.
        SerialGattConnection link = (SerialGattConnection) service.socket;
        assertEquals("00:00:00:00:00:05", link.gatt.getDevice().getAddress());
        assertNull(link.customUuids);
        back();
        contextMenu(f, 0, "Edit");
        DeviceFragment editor = fragment("device");
        assertTrue(editor.isVisible());
        // Picking a profile opens a GATT connection from the editor. The test adds a service with
        // a writable RX and a notifying TX, then reports state 2 (connected) so that the service
        // is discovered.
        editor.view.findViewById(R.id.gatt_pick).performClick();
        BluetoothGatt gatt = editor.profileView.gatt;
        shadowOf(gatt).addDiscoverableService(SerialLinkTest.service(SerialGattConnection.SERVICE_UUID_4,
                SerialLinkTest.NUS_RX, BluetoothGattCharacteristic.PROPERTY_WRITE, SerialLinkTest.NUS_TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        idle();
        // Choosing the first offered profile and leaving the editor must close that GATT
        // connection.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        back();
        assertTrue(shadowOf(gatt).isClosed());
        f.getListView().performItemClick(null, 0, 0);
        idle();
        terminal();
        // The next connection carries the chosen UUIDs in the order service, TX, RX.
        assertEquals(Arrays.asList(SerialGattConnection.SERVICE_UUID_4, UUID.fromString(SerialLinkTest.NUS_TX), UUID.fromString(SerialLinkTest.NUS_RX)),
                Arrays.asList(((SerialGattConnection) service.socket).customUuids));
    }
}
