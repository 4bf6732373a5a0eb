package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.kai_morich.serial_bluetooth_terminal.MainActivity;
import de.kai_morich.serial_bluetooth_terminal.R;
import de.kai_morich.shared.SerialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    TerminalFragment f;
    SerialService service;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        service = Robolectric.setupService(SerialService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.connect();
        idle();
        f = (TerminalFragment) activity.getFragmentManager().findFragmentByTag("terminal");
    }

    String output() {
        return f.outputView.getText().toString();
    }

    @Test
    public void connectsToTheBondedDeviceFromTheMenu() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Dev");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preferred_address), "00:11:22:33:44:55").apply();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.connect));
        assertEquals("\nConnecting to Dev ...", output());
        for (int i = 0; i < 100 && f.connectionState != 3; i++) { Thread.sleep(10); idle(); }
        assertEquals("\nConnecting to Dev ...\nConnected", output());
        System.out.println(dump(activity.getWindow().getDecorView()));
    }

    static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(dump(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
