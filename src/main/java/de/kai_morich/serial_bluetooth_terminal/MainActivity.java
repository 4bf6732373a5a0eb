package de.kai_morich.serial_bluetooth_terminal;

import android.app.Fragment;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.LogBuffer;
import unnamed.SerialListener;
import unnamed.TerminalFragment;

/**
 * The app's one activity: its screens are fragments in the container R.id.fragment.
 */
public class MainActivity extends BaseActivity implements SerialListener {
    public final LogBuffer logBuffer = new LogBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.fragment, new TerminalFragment(), "terminal").commit();
    }

    /**
     * Replaces the current screen; back returns to it.
     */
    public void showFragment(Fragment fragment, String tag) {
        getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, tag).addToBackStack(null).commit();
    }

    /**
     * Opens the terminal for the device saved in the settings.
     */
    public void connect() {
        showFragment(new TerminalFragment(), "terminal");
    }

    public void onDeviceSelected() {
        connect();
    }

    @Override
    public LogBuffer getLogBuffer() {
        return logBuffer;
    }
}
