/*
 * Starts the real MainActivity against a bonded Bluetooth device from Robolectric's shadows, with
 * SerialService created by the test and bound into the app, so tests can reach the service, the
 * activity and the "terminal" fragment directly. Every byte the app writes to the device's socket
 * collects in written, and sent() drains it. Incoming data is injected through
 * service.onDataReceived. Posted work runs only when a test calls idle() or later(), so each
 * helper that triggers UI or service work ends with one of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.kai_morich.serial_bluetooth_terminal.MainActivity;
import de.kai_morich.serial_bluetooth_terminal.R;
import de.kai_morich.shared.SerialService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/**
 * The terminal as the app starts it: MainActivity with the bound SerialService, a bonded device
 * behind Robolectric's Bluetooth shadows.
 */
public abstract class TerminalTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    TerminalFragment f;
    SerialService service;
    BluetoothDevice device;
    BluetoothSocket socket;

    /**
     * Runs the main looper tasks that are due now; without it, posted callbacks such as received
     * data reaching the fragment stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the looper clock by ms and runs whatever falls due, which is how tests reach
     * delayed work such as paced sends.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void start() throws Exception {
        // launch() must bind the service before activity.connect() runs, and the fragment is
        // looked up only after idle(), so the work that connect() queues has already run.
        launch();
        activity.connect();
        idle();
        f = (TerminalFragment) activity.getFragmentManager().findFragmentByTag("terminal");
    }

    /** Starts MainActivity with the service bound, as the app starts. */
    void launch() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Dev");
        socket = device.createRfcommSocketToServiceRecord(null);
        // Only the block write is overridden, copying into written; the pipe is never connected to
        // a reader.
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
                written.write(b, off, len);
            }
        });
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        service = Robolectric.setupService(SerialService.class);
        // Registers this service's binder for bindService, so the app binds to the same instance
        // the tests drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Boolean and Integer get typed puts; anything else is cast to String, so other types throw
     * ClassCastException. commit() writes synchronously before the next step reads the preference.
     */
    void set(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    String output() {
        return f.outputView.getText().toString();
    }

    /** Selects the item of the options menu. */
    void menu(int id) {
        // Fails the test unless the activity reports the item as handled; feature id 0 is the
        // options panel.
        assertTrue(activity.onMenuItemSelected(0, shadowOf(activity).getOptionsMenu().findItem(id)));
    }

    /** Connects over RFCOMM to the bonded device. */
    void connect() throws Exception {
        set("device_address", device.getAddress());
        menu(R.id.connect);
        // Each pass sleeps 5 ms so work done outside the main looper can progress, then idles to
        // deliver what it posted. After 1000 passes, about 5 s, the loop gives up and the
        // assertion below fails.
        for (int i = 0; i < 1000 && f.connectionState != 3; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(3, f.connectionState);
        // Clears the connect messages so later output checks see only what follows.
        f.outputView.setText("");
    }

    /** What the device received since the last call. */
    String sent() {
        String s = new String(written.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        written.reset();
        return s;
    }

    void receive(String data) {
        // Chars above 0xFF cannot be encoded in this charset and become '?'.
        service.onDataReceived(new Date(), data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        idle();
    }

    void type(String text) {
        f.inputField.setText(text);
        f.sendButton.performClick();
        idle();
    }

    /**
     * Depth-first, checking each view before its children. It returns the first TextView whose
     * text starts with prefix, or null if none does.
     */
    static TextView find(View v, String prefix) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), prefix);
                if (t != null) return t;
            }
        return null;
    }
}
