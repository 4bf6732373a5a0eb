package de.kai_morich.serial_bluetooth_terminal;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import unnamed.BaseActivity;
import unnamed.BluetoothDeviceFragment;
import unnamed.DevicesLEFragment;
import unnamed.LogBuffer;
import unnamed.SerialListener;
import unnamed.TerminalFragment;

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
        getActionBar().setNavigationMode(getFragmentManager().getBackStackEntryCount() == 0 ? ActionBar.NAVIGATION_MODE_TABS : ActionBar.NAVIGATION_MODE_STANDARD);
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

    @Override
    public LogBuffer getLogBuffer() {
        return logBuffer;
    }
}
