package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.kai_morich.serial_bluetooth_terminal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TerminalToolsTest extends TerminalTestBase {

    Uri file(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Picks the protocol and the file in the upload dialog. */
    void upload(int protocol) throws Exception {
        menu(R.id.upload4);
        pick(protocol);
    }

    /** Re-creates the activity, as on rotation, and takes the restored terminal. */
    void recreate() {
        controller.recreate();
        activity = controller.get();
        f = (TerminalFragment) activity.getFragmentManager().findFragmentByTag("terminal");
    }

    void pick(int protocol) throws Exception {
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(protocol);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fileUpload");
        dialog.onActivityResult(1, -1, new Intent().setData(file("up.bin", "up")));
        idle();
    }

    @Test
    public void uploadsWithXmodemAndRaw() throws Exception {
        connect();
        upload(1);
        assertEquals(View.VISIBLE, f.controlsView.getVisibility());
        assertFalse(f.sendButton.isEnabled());
        assertEquals("Waiting for receiver", f.progressLabel.getText().toString());
        receive("\u0015");
        String block = sent();
        assertEquals("\u0001\u0001\u00feup" + "\u001a".repeat(126) + "\u00b1", block);
        assertEquals("Block 1 of 1", f.progressLabel.getText().toString());
        receive("\u0006");
        assertEquals("\u0004", sent());
        receive("\u0006");
        assertEquals(View.GONE, f.controlsView.getVisibility());
        assertTrue(output().endsWith("\nUpload finished"));
        assertTrue(f.sendButton.isEnabled());

        upload(2);
        receive("C");
        assertEquals("\u0001\u0001\u00feup" + "\u001a".repeat(126) + "\u0053\u0003", sent());
        f.cancelButton.performClick();
        assertTrue(output().endsWith("\nUpload canceled"));
        assertNull(f.uploadState);

        upload(3);
        receive("\u0015C");
        block = sent();
        assertEquals(1029, block.length());
        assertEquals("\u0002\u0001\u00feup\u001a", block.substring(0, 6));
        assertEquals("\u002d\u0099", block.substring(1027));
        receive("\u0015");
        assertEquals(block, sent());
        receive("\u0015");
        assertEquals(block, sent());
        receive("\u0015");
        assertTrue(output().endsWith("\nUpload failed: block 1 not acknowledged"));

        upload(0);
        assertEquals("up", sent());
        assertTrue(output().endsWith("\nUpload finished"));

        set("pref_delay", "500");
        upload(0);
        assertEquals("u", sent());
        f.cancelButton.performClick();
        later(1000);
        assertEquals("", sent());
        menu(R.id.upload4);
        idle();
        recreate();
        pick(0);
        assertEquals("u", sent());
    }

    @Test
    public void clearsRestoresSharesAndSaves() throws Exception {
        receive("abc\n");
        menu(R.id.clear);
        assertEquals("", output());
        menu(R.id.restore);
        assertEquals("\nabc", output());

        menu(R.id.sharing);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("abc\n", share.getStringExtra(Intent.EXTRA_TEXT));
        receive("x".repeat(60000) + "\n");
        menu(R.id.sharing);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.serial_terminal", uri.getAuthority());
        File shared = new File(app.getCacheDir(), "share/" + uri.getLastPathSegment());
        assertEquals("abc\n" + "x".repeat(60000) + "\n", read(shared));
        f.onActivityResult(1, -1, null);
        assertFalse(shared.exists());

        f.outputView.setText("\nabc");
        menu(R.id.quick_save);
        String name = ShadowToast.getTextOfLatestToast().substring("Saved ".length());
        assertEquals("abc\n", read(new File(app.getExternalFilesDir(null), name)));

        Uri doc = file("doc.txt", "older and longer text");
        f.onActivityResult(3, -1, new Intent().setData(doc));
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("abc\n", read(new File(doc.getPath())));
        connect();
        f.onActivityResult(4, -1, new Intent().setData(file("send.txt", "xyz")));
        idle();
        assertEquals("xyz", sent());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ALogs");
        menu(R.id.save_folder);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(tree));
        assertEquals("Save + log folder changed to: primary:Logs", ShadowToast.getTextOfLatestToast());
        assertEquals(tree.toString(), prefs.getString("save_location", null));
    }

    @Test
    public void exportsAndImportsTheSettingsFromTheMenu() throws Exception {
        set("pref_newline", "LF");
        Uri doc = file("settings.json", "x".repeat(99999));
        menu(R.id.export_settings);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, new Intent().setData(doc));
        String json = read(new File(doc.getPath()));
        assertTrue(json.contains("\"pref_newline\": \"LF\"") && json.trim().endsWith("}"));
        set("pref_newline", "CR");
        menu(R.id.import_settings);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, new Intent().setData(doc));
        assertEquals("LF", prefs.getString("pref_newline", null));
        assertTrue(output().contains("Importing configuration from file:\n- imported 1 changed values"));
    }

    @Test
    public void logsToAFileThatCanBeEmptied() throws Exception {
        connect();
        menu(R.id.toggle_serial_log);
        File log = new File(app.getExternalFilesDir(null), f.logWriter.fileName);
        receive("in\n");
        type("out");
        assertEquals("in\r\nout\r\n", read(log));
        menu(R.id.open_log);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(info).getMessage().toString();
        assertTrue(message, message.contains("file: /") && message.contains("/" + log.getName()));
        info.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, log.length());
        receive("again\n");
        assertEquals("again\r\n", read(log));
        menu(R.id.save);
        assertNull(f.logWriter);
        assertEquals("Stopped logging to " + log.getName(), ShadowToast.getTextOfLatestToast());
        receive("more\n");
        assertEquals("again\r\n", read(log));
    }

    @Test
    public void specialCharactersZoomScreenAndReplay() throws Exception {
        menu(R.id.special_chars);
        idle();
        recreate();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("\\xHH"));

        float size = f.outputView.getTextSize();
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        p[1].id = 1;
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_POINTER_UP | 1 << 8, 300}};
        for (int[] m : moves) {
            MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            c[0].x = 200 - m[1];
            c[1].x = 200 + m[1];
            f.outputView.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, m[0], m[0] == MotionEvent.ACTION_DOWN ? 1 : 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(f.outputView.getTextSize() > size);
        int sp = Integer.parseInt(prefs.getString("pref_text_size", "0"));
        assertEquals(Math.round(f.outputView.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity), sp);

        set("pref_keepscreen", true);
        connect();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & 128);
        menu(R.id.connect);
        assertEquals(0, activity.getWindow().getAttributes().flags & 128);

        controller.pause().stop();
        for (int i = 0; i < 250; i++) service.onDataReceived(new Date(), ("" + i % 10).getBytes());
        idle();
        assertEquals(250, service.queuedCount);
        f.outputView.setText("");
        controller.start();
        assertEquals(View.VISIBLE, f.busyBar.getVisibility());
        assertEquals("", output());
        later(100);
        assertEquals(View.GONE, f.busyBar.getVisibility());
        assertEquals(251, output().length());
    }
}
