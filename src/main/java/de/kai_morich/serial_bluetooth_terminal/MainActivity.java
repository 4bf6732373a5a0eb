package de.kai_morich.serial_bluetooth_terminal;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.BluetoothDeviceFragment;
import unnamed.ConfigManager;
import unnamed.DevicesLEFragment;
import unnamed.LogBuffer;
import unnamed.SerialListener;
import unnamed.TerminalFragment;
import unnamed.TerminalSession;
import unnamed.TerminalUtil;

/**
 * The app's one activity: its screens are fragments in the container R.id.fragment. It starts on
 * the devices screen, the classic and the LE list as two action bar tabs; the tabs show only while
 * no other screen is opened over it.
 */
public class MainActivity extends BaseActivity implements SerialListener, ActionBar.TabListener, FragmentManager.OnBackStackChangedListener {
    public final LogBuffer logBuffer = new LogBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addTab(R.string.title_devices_classic, "bluetooth", new BluetoothDeviceFragment());
        addTab(R.string.title_devices_le, "le", new DevicesLEFragment());
        getFragmentManager().addOnBackStackChangedListener(this);
        onBackStackChanged();
    }

    /** A fragment restored with the activity is kept, and the tab of the one not detached is selected. */
    private void addTab(int title, String tag, Fragment created) {
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        ActionBar bar = getActionBar();
        bar.addTab(bar.newTab().setText(title).setTag(fragment != null ? fragment : created).setTabListener(this),
                fragment != null ? !fragment.isDetached() : bar.getTabCount() == 0);
    }

    @Override
    public void onBackStackChanged() {
        boolean devices = getFragmentManager().getBackStackEntryCount() == 0;
        getActionBar().setNavigationMode(devices ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
        if (devices)
            setTitle(R.string.app_name);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment fragment = (Fragment) tab.getTag();
        fragment.setUserVisibleHint(true);
        if (fragment.isDetached())
            ft.attach(fragment);
        else if (!fragment.isAdded())
            ft.add(R.id.fragment, fragment, tab.getPosition() == 0 ? "bluetooth" : "le");
    }

    /**
     * A fragment that another screen replaced is left as it is: the tabs hide then, and back
     * brings it again.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment fragment = (Fragment) tab.getTag();
        if (fragment.isAdded()) {
            fragment.setUserVisibleHint(false);
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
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

    /**
     * Settings export and import, from the terminal's menu: each picks a document first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean export = item.getItemId() == R.id.export_settings;
        if (!export && item.getItemId() != R.id.import_settings)
            return super.onOptionsItemSelected(item);
        Intent intent = new Intent(export ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("application/json").putExtra(Intent.EXTRA_TITLE, "settings.json");
        startActivityForResult(intent, export ? 20 : 21);
        return true;
    }

    /**
     * Writes the exported settings to the document, or imports them from it; the terminal shows
     * the outcome.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if ((request != 20 && request != 21) || result != RESULT_OK || data == null)
            return;
        ConfigManager config = new ConfigManager(0, this);
        TerminalFragment terminal = (TerminalFragment) getFragmentManager().findFragmentByTag("terminal");
        try {
            if (request == 21) {
                config.importConfig(new String(TerminalUtil.readAll(this, data.getData()), StandardCharsets.UTF_8), new TerminalSession(terminal), false);
                return;
            }
            try (OutputStream out = getContentResolver().openOutputStream(data.getData(), "wt")) {
                out.write(config.exportConfig().getBytes(StandardCharsets.UTF_8));
            }
            terminal.appendStatus(new Date(), "Settings exported", null);
        } catch (IOException e) {
            terminal.appendStatus(new Date(), request == 21 ? "Settings import failed" : "Settings export failed", e);
        }
    }

    @Override
    public LogBuffer getLogBuffer() {
        return logBuffer;
    }
}
