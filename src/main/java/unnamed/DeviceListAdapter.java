/*
 * Keeps the owner's source list apart from rows, the filtered copy that getCount, getItem and
 * getView read. notifyDataSetChanged rebuilds rows and the bold address, so changes to the list or
 * to showUnnamed show only after that call.
 */
package unnamed;

import android.app.ListFragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a device list: BluetoothDevices of the classic list, where null is the placeholder row
 * of an empty list, or DeviceEntries of the LE list, where unnamed entries are hidden unless the
 * owner shows them. The rows are taken from the list on each notifyDataSetChanged; the saved
 * device is shown in bold.
 */
public final class DeviceListAdapter extends BaseAdapter {
    public final ListFragment owner;
    public final Context context;
    public final ArrayList list;
    public final ArrayList rows = new ArrayList();
    public String savedAddress;

    public DeviceListAdapter(ListFragment owner, Context context, ArrayList list) {
        this.owner = owner;
        this.context = context;
        this.list = list;
        // Builds the rows at once, since getCount reads only rows, not the list.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        rows.clear();
        // For the LE list the saved address is its fragment's lastAddress; for the classic list it
        // is read from preferences, where the empty default matches no device.
        if (owner instanceof DevicesLEFragment) {
            DevicesLEFragment le = (DevicesLEFragment) owner;
            for (Object entry : list)
                if (le.showUnnamed || PermissionUtils.hasName((DeviceEntry) entry))
                    rows.add(entry);
            savedAddress = le.lastAddress;
        } else {
            rows.addAll(list);
            savedAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.Naddress), "");
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when rows are rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused as is; every text and the typeface are set below, so
        // nothing from its earlier row stays.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
        TextView name = view.findViewById(R.id.device_name), details = view.findViewById(R.id.device_details);
        Object item = rows.get(position);
        BluetoothDevice device = item instanceof DeviceEntry ? ((DeviceEntry) item).device : (BluetoothDevice) item;
        if (device == null) {
            name.setText(R.string.no_devices);
            details.setText("");
        } else if (item instanceof DeviceEntry) {
            DeviceEntry entry = (DeviceEntry) item;
            name.setText(PermissionUtils.hasName(entry) ? entry.name : "-unnamed-");
            // An rssi of -32768 shows the address alone; any other value is appended in dBm, for
            // example "  -60 dBm".
            details.setText(entry.rssi == -32768 ? device.getAddress() : device.getAddress() + "  " + entry.rssi + " dBm");
        } else {
            name.setText(device.getName());
            details.setText(device.getAddress());
        }
        // The placeholder row has no device and is never bold.
        name.setTypeface(null, device != null && device.getAddress().equals(savedAddress) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
