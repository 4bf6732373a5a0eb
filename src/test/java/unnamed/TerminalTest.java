package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.kai_morich.serial_bluetooth_terminal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest extends TerminalTestBase {
    @Test
    public void connectsAndDisconnectsFromTheMenu() throws Exception {
        connect();
        assertTrue(socket.isConnected());
        menu(R.id.connect);
        assertEquals("\nDisconnected", output());
        assertFalse(socket.isConnected());
        assertEquals(1, f.connectionState);

        // by address over GATT
        set("connect_by_address", true);
        f.outputView.setText("");
        menu(R.id.connect);
        SerialGattConnection gatt = (SerialGattConnection) service.socket;
        BluetoothGattService nus = new BluetoothGattService(SerialGattConnection.SERVICE_UUID_1, 0);
        for (String id : new String[]{"6e400003-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id), 0x1c, 0);
            c.addDescriptor(new BluetoothGattDescriptor(SerialGattConnection.CCCD_UUID, 0));
            nus.addCharacteristic(c);
            shadowOf(gatt.gatt).allowCharacteristicNotification(c);
        }
        shadowOf(gatt.gatt).addDiscoverableService(nus);
        shadowOf(gatt.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        idle();
        assertEquals(3, f.connectionState);
        assertTrue(output().startsWith("\nConnecting to 00:11:22:33:44:55 ...\nConnected"));
        menu(R.id.connect);
        assertTrue(gatt.closed);

        set("connect_by_address", false);
        set("device_address", "");
        menu(R.id.connect);
        assertTrue(output().endsWith("\nNo device selected"));
        set("connect_by_address", true);
        menu(R.id.connect);
        assertTrue(output().endsWith("\nNo device selected"));
        set("device_name", "Other");
        menu(R.id.connect);
        assertTrue(output().endsWith("\nDevice Other not connected"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        menu(R.id.connect);
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        f.onActivityResult(10, 0, null);
        assertTrue(output().endsWith("\nBluetooth is disabled"));
    }

    @Test
    public void showsReceivedDataByDisplayModeAndNewline() {
        receive("a\u0001b\r\nc\rd\n");
        assertEquals("\na^Ab\r\nc^Md", output());
        set("pref_displaymode", "1");
        receive("AB\r\n");
        assertTrue(output().endsWith("\n41 42 0D 0A"));
        set("pref_displaymode", "3");
        receive("x\u0001\r\n");
        assertTrue(output().endsWith("\nx\u0001\r"));

        f.outputView.setText("");
        set("pref_displaymode", "2");
        f.ansiState.text = "<clear>";
        receive("x\u001b[1mY\u001b[2Jz\fw\n");
        assertEquals("\nxY<clear>z<clear>w", output());

        f.outputView.setText("");
        set("pref_displaymode", "0");
        set("pref_newline", "STX/ETX");
        receive("\u0002ab\u0003\u0002c");
        receive("d\u0003");
        assertEquals("\nab\ncd", output());
        set("pref_newline", "LF");
        set("pref_timestamp", true);
        set("pref_timestamp_format", "'T'");
        receive("e\nf");
        assertTrue(output().endsWith("\nT e\nT f"));

        // a CR ending one chunk turns into ^M when the next one does not start the line ending
        f.outputView.setText("");
        set("pref_timestamp", false);
        set("pref_newline", "CR+LF");
        receive("\nab\r");
        receive("cd\r");
        receive("\n");
        assertEquals("\nab^Mcd\r", output());
        // a character split over two chunks shows joined
        receive("x\u00c3");
        receive("\u00a4y\n");
        assertTrue(output().endsWith("\nx\u00e4y"));
        // an unknown charset is replaced by the default one
        set("pref_charset", "ISO-8859-1");
        set("pref_charset", "none");
        assertEquals(java.nio.charset.Charset.defaultCharset().name(), prefs.getString("pref_charset", null));
    }

    @Test
    public void trimsTheOutputAndShowsEachHintOnce() {
        set("pref_max_data", "10000");
        receive("\u001b[");
        TextView hint = find(activity.getWindow().getDecorView(), "Hint: ");
        assertEquals("Hint: " + app.getString(R.string.ansi_hint), hint.getText().toString());
        assertTrue(prefs.getBoolean("ansi_hint_shown", false));
        ((View) hint.getParent()).findViewById(R.id.snackbar_action).performClick();
        assertNull(find(activity.getWindow().getDecorView(), "Hint: "));

        String line = "0123456789".repeat(99) + "\n";
        for (int i = 0; i < 11; i++) receive(line);
        assertEquals(10904, f.outputView.length());
        assertNull(find(activity.getWindow().getDecorView(), "Hint: "));
        receive(line);
        assertEquals(10000, f.outputView.length());
        hint = find(activity.getWindow().getDecorView(), "Hint: ");
        assertEquals("Hint: " + app.getString(R.string.scroll_hint), hint.getText().toString());
        assertTrue(prefs.getBoolean("scroll_hint_shown", false));
        ((View) hint.getParent()).findViewById(R.id.snackbar_action).performClick();
        receive("\u001b[");
        for (int i = 0; i < 2; i++) receive(line);
        assertTrue(f.outputView.length() < 11000);
        assertNull(find(activity.getWindow().getDecorView(), "Hint: "));
    }

    @Test
    public void sendsTheInputWithEscapesAndLineEndings() throws Exception {
        connect();
        type("a\\tb\\x41");
        assertEquals("a\tbA\r\n", sent());
        String[][] endings = {{"CR", "x\r"}, {"LF", "x\n"}, {"NUL", "x\0"}, {"STX/ETX", "\u0002x\u0003"}, {"Auto", "x\r\n"}};
        for (String[] e : endings) {
            set("pref_send", e[0]);
            type("x");
            assertEquals(e[0], e[1], sent());
        }
        assertEquals("\na^IbA\nx\nx\nx\nx\nx", output());
        set("pref_echo_sent", false);
        set("pref_input_mode", "1");
        type("4a42");
        assertEquals("JB\r\n", sent());
        assertFalse(output().contains("J"));

        set("pref_send", "none");
        type("");
        assertEquals("No value", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsWithDelaysAndRetriesAPartialWrite() throws Exception {
        connect();
        set("pref_sendDelay", "1000");
        type("a");
        type("b");
        assertEquals("a\r\n", sent());
        assertFalse(f.sendButton.isEnabled());
        later(1000);
        assertEquals("b\r\n", sent());
        assertTrue(f.sendButton.isEnabled());

        set("pref_sendDelay", "");
        set("pref_delay", "100");
        type("cd");
        assertEquals("c", sent());
        later(100);
        assertEquals("d", sent());
        later(200);
        assertEquals("\r\n", sent());
        assertEquals("\ncd", output().substring(output().lastIndexOf('\n')));

        // the device takes 2 bytes of 5, the rest is written next
        set("pref_delay", "0");
        f.sendQueue.add(new SendPacket("12345".getBytes(), 0, 0));
        InterruptedLink link = new InterruptedLink(service.socket);
        service.socket = link;
        f.sendNext();
        assertEquals("12", sent());
        idle();
        assertEquals("345", sent());
    }

    /** Writes only 2 bytes of the first write, as a link interrupted mid-write. */
    static class InterruptedLink extends SerialSocket {
        final SerialSocket link;
        boolean partial = true;

        InterruptedLink(SerialSocket link) {
            this.link = link;
        }

        @Override
        public void connect(SerialListener2 listener) {
        }

        @Override
        public void write(byte[] data) throws java.io.IOException {
            if (partial) {
                partial = false;
                link.write(java.util.Arrays.copyOf(data, 2));
                java.io.InterruptedIOException e = new java.io.InterruptedIOException("partial");
                e.bytesTransferred = 2;
                throw e;
            }
            link.write(data);
        }

        @Override
        public void disconnect() {
            link.disconnect();
        }
    }

    Button macro(int tag, boolean toggle) {
        // the newest view's buttons are the last ones
        for (int i = f.sendButtons.size() - 1; i >= 0; i--) {
            View v = f.sendButtons.get(i);
            if (v.getTag().equals(tag) && (v instanceof ToggleButton) == toggle) return (Button) v;
        }
        return null;
    }

    void macroSettings(int tag, String text, int mode, int type, int partDelay) {
        set("pref_macro_text_" + tag, text);
        set("pref_macro_input_mode_" + tag, mode);
        set("pref_macro_type_" + tag, type);
        set("pref_macro_repeat_" + tag, partDelay);
    }

    @Test
    public void macroButtonsSendInsertAndRepeat() throws Exception {
        connect();
        macroSettings(1, "hi", 0, 0, 0);
        macro(1, false).performClick();
        assertEquals("hi\r\n", sent());
        macroSettings(1, "hi", 0, 1, 0);
        macro(1, false).performClick();
        assertEquals("hi", sent());
        macroSettings(1, "41 42", 1, 0, 0);
        macro(1, false).performClick();
        assertEquals("AB\r\n", sent());
        set("pref_charset", "ISO-8859-1");
        macroSettings(1, "l\u00fc\nl2", 3, 0, 100);
        f.lastWriteTime = 0;
        macro(1, false).performClick();
        assertEquals("l\u00fc\r\n", sent());
        later(100);
        assertEquals("l2\r\n", sent());
        macroSettings(1, "41\u231b\u231b42", 1, 1, 100);
        macro(1, false).performClick();
        assertEquals("A", sent());
        later(200);
        assertEquals("B", sent());
        macroSettings(1, "41", 1, 2, 0);
        macro(1, false).performClick();
        macroSettings(1, "\u0001z", 0, 2, 0);
        macro(1, false).performClick();
        assertEquals("A^Az", f.inputField.getText().toString());

        macroSettings(2, "p", 0, 1, 0);
        set("pref_macro_add_newline_hex_2", true);
        set("pref_macro_local_echo_2", true);
        set("pref_macro_delay_2", 50);
        ToggleButton toggle = (ToggleButton) macro(2, true);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.GONE, macro(2, false).getVisibility());
        toggle.performClick();
        later(120);
        assertEquals("ppp", sent());
        assertFalse(macro(1, false).isEnabled());
        toggle.performClick();
        later(200);
        assertEquals("", written.toString());
        assertTrue(macro(1, false).isEnabled());

        set("pref_macro_text_3", "");
        macro(3, false).performClick();
        assertEquals("No value. Use long click to edit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void macroEditorSavesWhatTheButtonShowsAndSends() throws Exception {
        connect();
        assertTrue(macro(1, false).performLongClick());
        idle();
        MacroFragment editor = (MacroFragment) activity.getFragmentManager().findFragmentByTag("macro");
        assertEquals("M1", ((TextView) editor.view.findViewById(R.id.macro_label)).getText().toString());
        ((TextView) editor.view.findViewById(R.id.macro_label)).setText("Go");
        ((TextView) editor.view.findViewById(R.id.macro_text)).setText("run");
        ((android.widget.Spinner) editor.view.findViewById(R.id.macro_type)).setSelection(1);
        activity.getFragmentManager().popBackStackImmediate();
        f = (TerminalFragment) activity.getFragmentManager().findFragmentByTag("terminal");
        assertEquals("Go", macro(1, false).getText().toString());
        macro(1, false).performClick();
        assertEquals("run", sent());
    }

    @Test
    public void historyDialogPutsAPickedLineIntoTheInput() throws Exception {
        menu(R.id.history);
        assertEquals("Empty send history", ShadowToast.getTextOfLatestToast());
        connect();
        type("one");
        type("two");
        menu(R.id.history);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.history);
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        assertEquals("two", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(0).performClick();
        assertEquals("one", f.inputField.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
