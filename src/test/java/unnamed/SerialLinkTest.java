/*
 * Robolectric tests of the serial link layers: an RFCOMM socket link, a BLE GATT connection that
 * picks a serial profile and enables notify or indicate, the service that queues callbacks while
 * no listener is attached and logs traffic, and the view that lists a device's services. A dynamic
 * proxy stands in for the listener and records every callback as text in events, so the assertions
 * compare strings. await polls for events raised on background threads, and idle drains the main
 * looper for work posted there. open chains connect with shadow setup, so one simulated connection
 * change takes a GATT link through discovery and profile selection.
 */
package unnamed;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;

import de.kai_morich.shared.SerialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest {
    /**
     * The read (notify) and write characteristic ids used with SERVICE_UUID_1; the first test
     * shows TX ends up as the read side and RX as the write side.
     */
    static final String NUS_TX = "6e400003-b5a3-f393-e0a9-e50e24dcca9e", NUS_RX = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, since the socket link reports from its own thread while the test thread polls
     * the list.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Records each callback as its name and arguments (dates left out). */
    final SerialListener2 listener = (SerialListener2) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{SerialListener2.class}, (p, m, args) -> {
                // The event text is the method name followed by the text of each argument whose
                // text is not null.
                StringBuilder sb = new StringBuilder(m.getName());
                for (Object a : args) {
                    String t = text(a);
                    if (t != null) sb.append(' ').append(t);
                }
                events.add(sb.toString());
                return null;
            });
    int devices;
    BluetoothDevice device;
    BluetoothGatt gatt;

    /**
     * Dates give null so they drop out; byte arrays become strings in the platform charset,
     * throwables their simple class name and message, and collections a bracketed list of their
     * elements' non-null texts, such as [ab, cd], or null if none remain.
     */
    static String text(Object o) {
        if (o instanceof Date) return null;
        if (o instanceof byte[]) return new String((byte[]) o);
        if (o instanceof Throwable) return o.getClass().getSimpleName() + " " + ((Throwable) o).getMessage();
        if (!(o instanceof Collection)) return String.valueOf(o);
        List<String> l = new ArrayList<>();
        for (Object e : (Collection<?>) o) if (text(e) != null) l.add(text(e));
        return l.isEmpty() ? null : l.toString();
    }

    String last() {
        return events.get(events.size() - 1);
    }

    void await(int count) throws InterruptedException {
        // Waits at most 500 polls of 10 ms, about 5 seconds, and returns without failing, leaving
        // the next assertion to report a missing event.
        for (int i = 0; i < 500 && events.size() < count; i++) Thread.sleep(10);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Characteristics come in pairs of id (UUID or String) and property bits; each gets a CCCD
     * descriptor so the connection has something to write when it enables notify or indicate.
     */
    static BluetoothGattService service(UUID uuid, Object... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < characteristics.length; i += 2) {
            Object id = characteristics[i];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id instanceof UUID ? (UUID) id : UUID.fromString((String) id), (Integer) characteristics[i + 1], 0);
            c.addDescriptor(new BluetoothGattDescriptor(SerialGattConnection.CCCD_UUID, 0));
            s.addCharacteristic(c);
        }
        return s;
    }

    SerialGattConnection connect(UUID[] customUuids) throws IOException {
        // A counter in the last address byte gives every connection its own device:
        // 00:11:22:33:44:01, then 02, and so on.
        device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", ++devices));
        SerialGattConnection cn = new SerialGattConnection(app, device, customUuids);
        cn.connect(listener);
        // Read after connect, so connect must already have opened the GATT client.
        gatt = cn.gatt;
        return cn;
    }

    /** Connects to a device offering these services; the shadow completes the whole setup at once. */
    SerialGattConnection open(UUID[] customUuids, BluetoothGattService... services) throws IOException {
        SerialGattConnection cn = connect(customUuids);
        for (BluetoothGattService s : services) {
            // Services and notification permission are registered before the connection change,
            // because that change drives discovery, profile selection and the descriptor write in
            // one pass.
            shadowOf(gatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
        }
        // Status GATT_SUCCESS with state 2 (connected).
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        return cn;
    }

    @Test
    public void classicLinkConnectsCarriesDataBothWaysAndReportsLoss() throws Exception {
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The socket is made first so its shadow streams can be reached; the test expects the link
        // to connect over this same socket.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(null);
        ClassicSerialSocket link = new ClassicSerialSocket(app);
        link.device = device;
        link.connect(listener);
        // connect returns before the link is up, so the test waits for the first event.
        await(1);
        assertEquals("onConnectState true", events.get(0));
        link.write("ping".getBytes());
        byte[] written = new byte[4];
        // readFully blocks until all 4 written bytes reach the sink.
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(written);
        assertEquals("ping", new String(written));
        // the device sends, then goes away with the thread that fed its stream
        Thread remote = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write("pong".getBytes());
                shadowOf(socket).getInputStreamFeeder().flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        remote.start();
        remote.join();
        // Waits for both the data event and the error that follows once the feeding thread has
        // ended.
        await(3);
        assertEquals("onDataReceived pong", events.get(1));
        assertTrue(events.get(2), events.get(2).startsWith("onError IOException"));
        assertFalse(socket.isConnected());
    }

    @Test
    public void classicConnectFailureIsReported() throws Exception {
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(null);
        // The connect exception makes the link's connect fail; the only event expected is
        // onConnectFailed with the exception's message, with no onConnectState before it.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        ClassicSerialSocket link = new ClassicSerialSocket(app);
        link.device = device;
        link.connect(listener);
        await(1);
        assertEquals(Arrays.asList("onConnectFailed IOException refused"), events);
    }

    @Test
    public void bleSetupPicksTheKnownProfileAndEnablesNotifyOrIndicate() throws Exception {
        BluetoothGattService nus = service(SerialGattConnection.SERVICE_UUID_1, NUS_TX, PROPERTY_NOTIFY, NUS_RX, PROPERTY_WRITE);
        // An unknown service with a notify and write characteristic comes first, yet the known
        // service is chosen.
        SerialGattConnection cn = open(null, service(UUID.randomUUID(), UUID.randomUUID(), PROPERTY_NOTIFY | PROPERTY_WRITE), nus);
        assertTrue(cn.profile instanceof CharacteristicProfile);
        assertSame(nus.getCharacteristic(UUID.fromString(NUS_TX)), cn.readCharacteristic);
        assertSame(nus.getCharacteristic(UUID.fromString(NUS_RX)), cn.writeCharacteristic);
        // 509 is also the size of the first chunk in the write test below.
        assertEquals(509, cn.payloadSize);
        // A notify characteristic gets the notification value in its descriptor; the indicate one
        // below gets the indication value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(cn.connected);
        assertEquals("onConnectState true", last());

        // The generic profile uses a single characteristic for both directions, here with indicate
        // and write-without-response.
        BluetoothGattService generic = service(SerialGattConnection.SERVICE_UUID_4, "0000ffe1-0000-1000-8000-00805f9b34fb", PROPERTY_INDICATE | PROPERTY_WRITE_NO_RESPONSE);
        cn = open(null, generic);
        assertTrue(cn.profile instanceof GenericSerialProfile);
        assertSame(generic.getCharacteristics().get(0), cn.readCharacteristic);
        assertSame(cn.readCharacteristic, cn.writeCharacteristic);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(cn.connected);
    }

    @Test
    public void bleCustomUuidsAreUsedOrTheConnectFails() throws Exception {
        UUID id = UUID.randomUUID(), read = UUID.randomUUID(), write = UUID.randomUUID();
        BluetoothGattService custom = service(id, read, PROPERTY_NOTIFY, write, PROPERTY_WRITE);
        // Custom ids are given as service, read characteristic, write characteristic; the plain
        // ServiceProfile class is used for them.
        SerialGattConnection cn = open(new UUID[]{id, read, write}, custom);
        assertEquals(ServiceProfile.class, cn.profile.getClass());
        assertEquals(read, cn.readCharacteristic.getUuid());
        assertTrue(cn.connected);

        // Each bad custom profile ends as onConnectFailed with its own message: too few ids,
        // unknown service, unknown read characteristic.
        open(new UUID[]{id, read}, custom);
        assertEquals("onConnectFailed IOException invalid custom profile. 3 UUIDs required", last());
        open(new UUID[]{UUID.randomUUID(), read, write}, custom);
        assertEquals("onConnectFailed IOException custom service not found", last());
        open(new UUID[]{id, UUID.randomUUID(), write}, custom);
        assertEquals("onConnectFailed IOException read characteristic not found in custom service", last());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bleNotificationsArriveAndWritesGoOutInChunksOneAfterAnother() throws Exception {
        BluetoothGattService nus = service(SerialGattConnection.SERVICE_UUID_1, NUS_TX, PROPERTY_NOTIFY, NUS_RX, PROPERTY_WRITE);
        SerialGattConnection cn = open(null, nus);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // A notification is simulated by setting the value and calling the connection's own
        // callback directly.
        cn.readCharacteristic.setValue("hello".getBytes());
        callback.onCharacteristicChanged(gatt, cn.readCharacteristic);
        assertEquals("onDataReceived hello", last());

        // the device's write confirmations are held back to see the order
        List<byte[]> chunks = new ArrayList<>();
        // Replacing the shadow's callback routes write confirmations here instead of to the
        // connection, so each chunk waits until the test forwards a confirmation by hand.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                chunks.add(c.getValue());
            }
        });
        // 600 bytes go as 509 then 91, the second only after the first is confirmed; a status of
        // 133 is not success, so it raises onError and closes the GATT link.
        cn.write(new byte[600]);
        assertEquals(1, chunks.size());
        assertEquals(509, chunks.get(0).length);
        callback.onCharacteristicWrite(gatt, cn.writeCharacteristic, BluetoothGatt.GATT_SUCCESS);
        assertEquals(2, chunks.size());
        assertEquals(91, chunks.get(1).length);
        callback.onCharacteristicWrite(gatt, cn.writeCharacteristic, 133);
        assertEquals("onError IOException write failed", last());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void bleWithoutSerialProfileOrWithLostLinkEnds() throws Exception {
        UUID id = UUID.randomUUID(), characteristic = UUID.randomUUID();
        // A service with only a read characteristic has no serial profile; the info events trace
        // discovery before the failure.
        open(null, service(id, characteristic, PROPERTY_READ));
        assertEquals(Arrays.asList("onInfo connect status 0, discoverServices", "onInfo servicesDiscovered, status 0",
                "onInfo service " + id, "onInfo characteristic " + characteristic,
                "onConnectFailed IOException no serial profile found -> use long click on device to define a custom profile"), events);
        assertTrue(shadowOf(gatt).isClosed());

        connect(null);
        // Status 8 before setup completes is a connect failure; the same status on an open link is
        // reported as onError.
        shadowOf(device).simulateGattConnectionChange(8, 0);
        assertEquals("onConnectFailed IOException gatt status 8", last());
        open(null, service(SerialGattConnection.SERVICE_UUID_1, NUS_TX, PROPERTY_NOTIFY, NUS_RX, PROPERTY_WRITE));
        assertEquals("onConnectState true", last());
        shadowOf(device).simulateGattConnectionChange(8, 0);
        assertEquals("onError IOException gatt status 8", last());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void serviceQueuesWhileDetachedAndReplaysInOrderOnAttach() {
        SerialService service = Robolectric.setupService(SerialService.class);
        // With a limit of 8, the oldest chunk xx is dropped; the 6 entries left are the connect
        // state, ab, cd, ef, the error and gh.
        service.bufferLimit = 8;
        Date date = new Date();
        service.onConnectState(date, true);
        for (String s : new String[]{"xx", "ab", "cd"}) service.onDataReceived(date, s.getBytes());
        // Data callbacks are posted to the main looper; idle delivers them into the queue before
        // the queue is checked.
        idle();
        service.queueSent(date, "ef".getBytes(), 4);
        service.onError(date, new IOException("lost"));
        service.onDataReceived(date, "gh".getBytes());
        idle();
        assertEquals(6, service.queuedCount);
        assertTrue(events.isEmpty());
        service.attach(listener);
        // On attach the queue replays in order: adjacent received chunks merge into one batch, and
        // sent data keeps its flags.
        assertEquals(Arrays.asList("onConnectState true", "onDataBatch [ab, cd]", "onDataBatchWithFlags [ef] [4]", "onError IOException lost", "onDataReceived gh"), events);
        assertEquals(0, service.queuedCount);
        service.detach();
        // With the limit at 0 nothing is dropped, and each chunk stays a separate queued entry.
        service.bufferLimit = 0;
        for (int i = 0; i < 300; i++) service.onDataReceived(date, "ij".getBytes());
        idle();
        assertEquals(300, service.queuedCount);
    }

    @Test
    public void serviceLogsDataAsTheTerminalShowsItAndReportsLogFailure() throws Exception {
        SerialService service = Robolectric.setupService(SerialService.class);
        service.attach(listener);
        List<String> sent = new ArrayList<>();
        // The stub socket records each write so the sent bytes can be compared.
        service.socket = new SerialSocket() {
            public void connect(SerialListener2 l) {}
            public void write(byte[] data) { sent.add(new String(data)); }
            public void disconnect() {}
        };
        LogWriter writer = new LogWriter();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        writer.stream = file;
        writer.enabled = writer.echoSent = true;
        writer.sessionState = 1;
        writer.newlineCode = 10;
        writer.newline = new byte[]{13, 10};
        // The quoted T makes every timestamp the text "T ".
        writer.timestampFormat = new SimpleDateFormat("'T' ", Locale.US);
        service.setLogWriter(writer);
        Date date = new Date();
        service.onDataReceived(date, "ab\r\ncd".getBytes());
        idle();
        service.write(date, "x\r".getBytes());
        service.write(date, "\n\r".getBytes());
        service.write(date, "w\n".getBytes());
        writer.hexMode = true;
        service.onDataReceived(date, "y\n".getBytes());
        idle();
        // Received and sent text share lines as the terminal shows them: byte 10 ends a line,
        // written as CR LF with a CR just before it absorbed, a lone CR is kept as data, and hex
        // mode writes y and LF as 79 0A.
        assertEquals("T ab\r\nT cdx\r\nT \rw\r\nT 79 0A \r\n", file.toString());
        assertEquals(Arrays.asList("x\r", "\n\r", "w\n"), sent);

        // A failing stream raises one LoggingException error ahead of the first z, and both z
        // chunks are still delivered.
        writer.stream = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        service.onDataReceived(date, "z".getBytes());
        service.onDataReceived(date, "z".getBytes());
        idle();
        assertEquals(Arrays.asList("onError LoggingException java.io.IOException: disk full", "onDataReceived z", "onDataReceived z"),
                events.subList(events.size() - 3, events.size()));
    }

    @Test
    public void bleProfileViewKeepsServicesDismissesDialogAndRunsPendingClickOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BleProfileView view = new BleProfileView(activity, device);
        ProgressDialog dialog = view.dialog;
        assertTrue(dialog.isShowing());
        int[] clicks = {0};
        View button = new View(activity);
        button.setOnClickListener(v -> clicks[0]++);
        view.pendingClick = button;
        shadowOf(view.gatt).addDiscoverableService(service(SerialGattConnection.SERVICE_UUID_1));
        // The connection change arrives twice, yet there is one service, the dialog is dismissed
        // and cleared, and the pending click runs once.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, 2);
        idle();
        assertEquals(1, view.services.size());
        assertFalse(dialog.isShowing());
        assertNull(view.dialog);
        assertEquals(1, clicks[0]);
    }
}
