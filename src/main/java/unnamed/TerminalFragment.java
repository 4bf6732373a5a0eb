/*
 * Runs an Android serial terminal screen on top of a bound SerialService. It connects to a
 * Bluetooth device, shows received and sent data in a scrolling output view that is trimmed in
 * batches, and sends typed text, macro buttons and file uploads. Outgoing data goes from onClick
 * through sendBytes into sendQueue, and sendNext or sendPacket write the head packet to the
 * service, posting retryRunnable on uiHandler to pace the packets that follow. Incoming data
 * arrives through the listener callbacks in appendReceived, which splits it at the configured
 * newline byte, joins multi-byte characters split between chunks, handles escape sequences and
 * answers block-upload replies; every display path ends in flushOutput. These paths share
 * atLineStart, decodeState, ansiState and connectionState, and onSharedPreferenceChanged, run from
 * onStart, must set the charset, newline and display settings before data is shown.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.SnackbarContentLayout;

import de.kai_morich.serial_bluetooth_terminal.MainActivity;
import de.kai_morich.shared.SerialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class TerminalFragment extends Fragment implements SerialListener, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener, SharedPreferences.OnSharedPreferenceChangeListener, ServiceConnection, SerialListener2, TerminalOutput {

    /**
     * Default for the integer macro preferences read in onClick, so a macro with no stored value
     * counts as input mode, type and repeat zero.
     */
    public static final int NONE = 0;
    /**
     * Shared line-ending arrays. newlineBytes is set to one of these same instances, and sendNext
     * compares it by identity (==) with ETX_BYTE and CR_LF_ENDING, so a copied array with equal
     * contents would not take the STX/ETX or split CR/LF paths.
     */
    public static final byte[] NUL_ENDING = {(byte) 0}, STX_BYTE = {(byte) 2}, ETX_BYTE = {(byte) 3}, CR_LF_ENDING = {(byte) 13, (byte) 10}, LF_ENDING = {(byte) 10}, CR_ENDING = {(byte) 13};

    /**
     * Handed out through getLogBuffer; the constructor gives it an empty device list, no last
     * device and scanFinished set.
     */
    public final LogBuffer logBuffer;
    public View controlsView, cancelButton;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public TextView statusLabel;
    public ProgressBar busyBar;
    /**
     * newlineCode is the byte appendReceived splits lines on, or -128 when the preference names
     * none, which turns splitting off. secondNewlineCode is 13 only for CR+LF, where the split
     * happens on LF and a lone CR is marked.
     */
    public byte newlineCode, secondNewlineCode;
    /**
     * Bytes appended to sent lines, or null when the send-ending preference matches no case; null
     * suppresses both the ending and the line break after an echo.
     */
    public byte[] newlineBytes;
    public SimpleDateFormat timestampFormat;
    /**
     * atLineStart means the next output must first append '\n', so text written after a clear or
     * at start begins with that character. That is why the share and save actions skip the first
     * character and add a final newline when atLineStart is set.
     */
    public boolean echoSent, atLineStart;
    /**
     * displayMode 0 shows text with control characters escaped, 1 shows hex, and 2 shows text with
     * escape sequences stripped; inputMode 1 is hex input. sendDelay and lineDelay are
     * milliseconds, lineDelay being the pause between single bytes.
     */
    public int displayMode, inputMode, sendDelay, lineDelay;
    public TextView outputView;
    /**
     * While pendingText is set, output is collected in it instead of the view, and flushOutput
     * only trims it; savedText keeps the view's text when onStop runs.
     */
    public SpannableStringBuilder pendingText, savedText;
    public Charset charset;
    public ImageButton sendButton;
    public TextView inputField;
    public ArrayList<View> sendButtons;
    public HexInputWatcher hexWatcher;
    public MenuItem connectMenuItem, saveLogItem, uploadMenuItem, restoreMenuItem, logToggleItem;
    public UploadTracker uploadTracker;
    public SerialService service;
    /**
     * connectionState is 1 when disconnected, 2 while connecting and 3 when connected.
     * defaultColor is the view's own text color, used for timestamps.
     */
    public int connectionState, defaultColor;
    public int[] buttonCounts;
    public LogWriter logWriter;
    /**
     * maxLength is the number of characters kept in the output, 0 meaning no limit. trimChunk is
     * how far the text may grow past maxLength before it is cut back, so trimming happens in
     * batches instead of on every append.
     */
    public int maxLength, trimChunk;
    public ScaleGestureDetector scaleDetector;

    public boolean clearSelection;
    public Toast toast;
    /**
     * Text removed by the clear action, kept so the restore action can put it back; it is dropped
     * once the output gets trimmed.
     */
    public CharSequence clearedText;
    /**
     * Packets waiting to be written; the head is the next to send, and retryRunnable is posted on
     * uiHandler when its delay is due.
     */
    public ArrayDeque<SendPacket> sendQueue;
    public Handler uiHandler;
    /**
     * scrollPending makes the next flush post one scroll task; the two hint flags record whether
     * the trimming and escape-sequence hints were already shown.
     */
    public boolean scrollPending, scrollHintShown, ansiHintShown;
    /**
     * Time of the last sendNext call in milliseconds, used to work out how much of a new packet's
     * delay has already passed.
     */
    public long lastWriteTime;
    /**
     * ansiState.state tracks escape parsing across chunks: 0 normal, 1 after ESC, 2 inside an ESC
     * [ sequence. Its text replaces a screen clear. decodeState holds bytes of a multi-byte
     * character split between chunks, for received and for sent data.
     */
    public AnsiState ansiState;
    public DecodeState decodeState;
    public TerminalTransformation plainTransform, monoTransform;
    /**
     * Non-null only while a file upload runs; it changes how sendNext reacts to an empty queue and
     * makes appendReceived look for handshake bytes.
     */
    public UploadState uploadState;
    public boolean clearInputAfterSend, keepScreenOn;
    /**
     * Verbosity from preferences: 1 or more shows info messages from the service, 2 or more adds
     * exception stack traces to status lines.
     */
    public int logLevel;

    /**
     * Sets everything the callbacks rely on before any view exists: disconnected state, an empty
     * queue and history, a fresh decode state and an ansi clear text of five newlines. maxLength 0
     * means no trimming until preferences are read, and defaultColor stays LTGRAY until
     * onCreateView takes the real text color.
     */
    public TerminalFragment() {
        sendHistory = new SendHistory();
        sendHistory.entries = new ArrayList();
        connectionState = 1;
        charset = Charset.defaultCharset();
        atLineStart = true;
        scrollPending = true;
        retryRunnable = new TerminalTask(this, 5);
        decodeState = new DecodeState();
        decodeState.pendingSent = null;
        decodeState.pendingReceived = null;
        decodeState.pendingChars = 0;
        decodeState.lastByte = 0;
        lastWriteTime = 0L;
        defaultColor = Color.LTGRAY;
        maxLength = 0;
        trimChunk = 1024;
        clearSelection = true;
        echoSent = false;
        clearInputAfterSend = false;
        keepScreenOn = false;
        displayMode = 0;
        inputMode = 0;
        timestampFormat = null;
        logLevel = 0;
        sendDelay = 0;
        lineDelay = 0;
        plainTransform = new TerminalTransformation(1);
        monoTransform = new TerminalTransformation(0);
        uiHandler = new Handler(Looper.getMainLooper());
        ansiState = new AnsiState();
        ansiState.state = 0;
        ansiState.text = "\n\n\n\n\n";
        sendQueue = new ArrayDeque<>();
        sendButtons = new ArrayList<>();
        uploadTracker = new UploadTracker();
        service = null;
        LogBuffer buffer = new LogBuffer();
        ArrayList entries = new ArrayList<>();
        buffer.devices = entries;
        entries.clear();
        buffer.scanFinished = true;
        buffer.lastDevice = null;
        logBuffer = buffer;
    }

    /**
     * Disables a view and, for image buttons, sets the image alpha to 64 of 255 so the button
     * looks dimmed; enableButtons restores alpha 255 on the send button.
     */
    public static void disable(View view) {
        view.setEnabled(false);
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageAlpha(64);
        }
    }

    /**
     * Writes one prepared packet straight to the service without adding a line ending, and returns
     * false only when not connected or the write failed. It serves the per-byte packets built by
     * sendNext and retried remainders.
     */
    public final boolean sendPacket(SendPacket packet) {
        if (connectionState != 3 || service == null) {
            showToast("Serial device not connected");
            return false;
        }
        // Clears the received-side join state but keeps decodeState.pendingSent, because
        // consecutive single-byte echoes must still be joined into one multi-byte character by
        // appendSent.
        decodeState.pendingReceived = null;
        decodeState.pendingChars = 0;
        decodeState.lastByte = 0;
        Date date = new Date();
        int flags = packet.flags;
        byte[] bytes = packet.data;
        // Flag 1 asks for a local echo; flags 8, 16 and 32 mark line start, line end and a framing
        // byte. When the service has no listener, the echo is queued in the service with its
        // flags, and onDataBatchWithFlags sends entries with flag 2 back to appendSent.
        if ((flags & 1) != 0) {
            if (service.listener != null) {
                appendSent(date, bytes, (flags & 8) != 0, (flags & 0x10) != 0, (flags & 0x20) != 0);
            } else {
                service.queueSent(date, bytes, flags);
            }
        }
        // The echo is drawn before the write, so it appears even if the write then fails.
        try {
            service.write(date, bytes);
            return true;
        } catch (InterruptedIOException e) {
            Log.d("TerminalFragment", "retry char: " + e.getMessage());
            // A partial write reports how many bytes went out. The rest goes to the front of the
            // queue with delay 0 and flags 2 only, so it is sent next, unchanged and without a
            // second echo. Example: 5 bytes with 2 transferred leaves a 3-byte packet. Returning
            // true keeps the queue running.
            byte[] retryBytes = new byte[(bytes.length - e.bytesTransferred)];
            System.arraycopy(bytes, e.bytesTransferred, retryBytes, 0, retryBytes.length);
            sendQueue.addFirst(new SendPacket(retryBytes, 0, 2));
            return true;
        } catch (Exception e) {
            // Any other failure counts as a lost connection: it is handled here if the service has
            // a listener, otherwise reported to the service.
            if (service.listener != null) {
                onDisconnected(new Date(), "Connection lost", new SerialIoException(e));
            } else {
                service.onError(new Date(), new SerialIoException(e));
            }
            return false;
        }
    }

    /**
     * Shows a hint in an indefinite snackbar with one action. The preference key is set to true
     * before anything is shown, so the hint is not offered again even if no snackbar appears;
     * callers also set their own in-memory flag.
     */
    public final void showHintOnce(String key, String txt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putBoolean(key, true).apply();
        // The search for a parent starts at the view with this resource id in the activity and
        // walks up through its parents.
        View decorView = getActivity().findViewById(2131296423);
        String hintMessage = "Hint: " + txt;
        ViewGroup parentGroup = null;
        // look for a CoordinatorLayout or the content frame to attach the snackbar to
        do {
            if (decorView instanceof CoordinatorLayout) {
                parentGroup = (ViewGroup) decorView;
                break;
            }
            // A FrameLayout is remembered as a fallback but the walk goes on, so the outermost
            // FrameLayout seen wins. A CoordinatorLayout or the content frame ends the search at
            // once.
            if (decorView instanceof FrameLayout) {
                if (decorView.getId() == android.R.id.content) {
                    parentGroup = (ViewGroup) decorView;
                    break;
                }
                parentGroup = (ViewGroup) decorView;
            }
            // The walk stops when a parent is not a View, at the top of the hierarchy.
            if (decorView != null) {
                ViewParent parent = decorView.getParent();
                View view = null;
                if (parent instanceof View) {
                    view = (View) parent;
                }
                decorView = view;
            }
        } while (decorView != null);
        if (parentGroup != null) {
            Context context = parentGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray themeAttributes = context.obtainStyledAttributes(Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS);
            int mSnackbarButtonStyleResId = themeAttributes.getResourceId(0, -1);
            int mSnackbarTextViewStyleResId = themeAttributes.getResourceId(1, -1);
            themeAttributes.recycle();
            // The material layout is used only when both snackbar style attributes resolve in the
            // theme; -1 marks a missing one.
            SnackbarContentLayout mView = (SnackbarContentLayout) inflater.inflate((mSnackbarButtonStyleResId != -1 && mSnackbarTextViewStyleResId != -1) ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, parentGroup, false);
            Snackbar snackbar = new Snackbar(context, parentGroup, mView, mView);
            ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(hintMessage);
            // Duration -2 is the snackbar library's indefinite length. With duration -2 the
            // accessibility timeout branch below is skipped and the record is queued with -2, so
            // the hint stays until it is dismissed or replaced.
            int baseTimeout = -2;
            snackbar.duration = -2;
            HintAction hintAction = new HintAction();
            CharSequence mActionStr = context.getText(2131886197);
            Button mActionView = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
            // Without action text the action button is hidden and has no listener; otherwise
            // tapping it runs hintAction through the snackbar's click listener.
            if (TextUtils.isEmpty(mActionStr)) {
                mActionView.setVisibility(View.GONE);
                mActionView.setOnClickListener(null);
                snackbar.hasAction = false;
            } else {
                snackbar.hasAction = true;
                mActionView.setVisibility(View.VISIBLE);
                mActionView.setText(mActionStr);
                mActionView.setOnClickListener(new SnackbarActionClickListener(snackbar, hintAction));
            }
            SnackbarManager manager = SnackbarManager.getInstance();
            AccessibilityManager accessibilityManager = snackbar.accessibilityManager;
            int duration = snackbar.duration;
            if (duration != -2) {
                boolean hasAction = snackbar.hasAction;
                if (Build.VERSION.SDK_INT >= 29) {
                    baseTimeout = accessibilityManager.getRecommendedTimeoutMillis(duration, (hasAction ? AccessibilityManager.FLAG_CONTENT_CONTROLS : 0) | AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
                } else if (!hasAction || !accessibilityManager.isTouchExplorationEnabled()) {
                    baseTimeout = duration;
                }
            }
            SnackbarManagerCallback callback = snackbar.managerCallback;
            // All manager state changes under its lock. If this snackbar is already current, only
            // its duration is updated and its timeout rescheduled; otherwise it becomes the next
            // record, replacing a queued record for the same callback.
            synchronized (manager.lock) {
                if (!manager.isCurrentSnackbarLocked(callback)) {
                    SnackbarRecord next = manager.nextSnackbar;
                    if (next != null && next.callback.get() == callback) {
                        next.duration = baseTimeout;
                    } else {
                        manager.nextSnackbar = new SnackbarRecord(baseTimeout, callback);
                    }
                    SnackbarRecord current = manager.currentSnackbar;
                    // When a current snackbar exists and its cancellation starts, the new one
                    // stays queued as next; otherwise it is shown right away.
                    if (current != null && manager.cancelSnackbarLocked(current, 4)) {
                        return;
                    }
                    manager.currentSnackbar = null;
                    manager.showNextSnackbarLocked();
                    return;
                }
                SnackbarRecord current = manager.currentSnackbar;
                current.duration = baseTimeout;
                manager.handler.removeCallbacksAndMessages(current);
                manager.scheduleTimeoutLocked(current);
            }
            return;
        }
        // Reached only when no CoordinatorLayout or FrameLayout was found above the start view.
        ArgumentCheck.fail("No suitable parent found from the given view. Please provide a valid view.");
    }

    /**
     * Keeps at most one toast on screen by cancelling the previous one first; a null message only
     * cancels, which onPause uses.
     */
    public final void showToast(final String message) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        if (message != null) {
            this.toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            this.toast.show();
        }
    }

    /**
     * Ends an upload. It restores the buttons and hides the upload controls. The message is
     * reported only when an upload was running or an exception is given.
     */
    public final void endUpload(String statusMessage, Exception e) {
        enableButtons();
        controlsView.setVisibility(View.GONE);
        // An upload that never started, ended with no exception, shows nothing. Buttons are still
        // enabled and controls hidden, so onDisconnected can call this in every case.
        if (uploadState != null || e != null) {
            appendStatus(new Date(), statusMessage, e);
        }
        // Drops the upload state and its source, cancels any pending send and empties the queue,
        // so no more blocks go out after cancelling.
        if (uploadState != null) {
            uploadState.source = null;
            uploadState = null;
            uiHandler.removeCallbacks(retryRunnable);
            sendQueue.clear();
        }
    }

    @Override
    public void onConnectFailed(Date date, Exception exc) {
        onDisconnected(date, "Connection failed", exc);
    }

    /**
     * Replays data the service collected while it had no listener. The three deques are read in
     * step: one date, one byte array and one flag word each. Flag 2 entries were echoed byte by
     * byte; the others were whole lines, where flag 4 means a line ending was added.
     */
    @Override
    public void onDataBatchWithFlags(ArrayDeque dates, ArrayDeque datas, ArrayDeque flags) {
        Iterator dateIterator = dates.iterator();
        Iterator dataIterator = datas.iterator();
        Iterator flagIterator = flags.iterator();
        while (dateIterator.hasNext()) {
            Date date = (Date) dateIterator.next();
            byte[] bytes = (byte[]) dataIterator.next();
            int flag = ((Integer) flagIterator.next()).intValue();
            if ((flag & 2) != 0) {
                appendSent(date, bytes, (flag & 8) != 0, (flag & 16) != 0, (flag & 32) != 0);
            } else {
                appendSentEcho(date, bytes, (flag & 4) != 0);
            }
        }
    }

    @Override
    public void onInfo(Date date, String message) {
        // Service info messages appear only with logLevel at least 1 and are marked with a leading
        // dash.
        if (logLevel >= 1) {
            appendStatus(date, "- " + message, null);
        }
    }

    @Override
    public void onError(Date date, Exception exc) {
        // A logging error only stops logging and keeps the connection: the stream is closed and
        // the menu item unchecked, and failures while closing are ignored. A DisconnectException
        // is a plain disconnect with the default status; any other error is a lost connection.
        if (exc instanceof LoggingException) {
            try {
                service.setLogWriter(null);
                logWriter.stream.close();
                appendStatus(new Date(), "Logging terminated", exc);
            } catch (Exception unused) {
            }
            logWriter = null;
            logToggleItem.setChecked(false);
        } else if (exc instanceof DisconnectException) {
            onDisconnected(date, null, null);
        } else {
            onDisconnected(date, "Connection lost", new SerialIoException(exc));
        }
    }

    @Override
    public void onConnectState(Date date, boolean connect) {
        // The socket is taken from the service so the status line can name the device.
        setConnectStatus(date, connect, service.socket);
    }

    @Override
    public void onDataReceived(Date date, byte[] data) {
        // A single chunk is wrapped into one-element deques, so single and batched data take the
        // same appendReceived path.
        ArrayDeque dates = new ArrayDeque();
        ArrayDeque datas = new ArrayDeque();
        dates.add(date);
        datas.add(data);
        appendReceived(dates, datas);
    }

    @Override
    public LogBuffer getLogBuffer() {
        return logBuffer;
    }

    @Override
    public void onDataBatch(ArrayDeque dates, ArrayDeque datas) {
        appendReceived(dates, datas);
    }

    /**
     * Appends the formatted time in the view's default color and resets escape parsing, so a
     * sequence cut by a timestamp is not continued after it. timestampFormat must be non-null,
     * which every caller checks.
     */
    public final void appendTimestamp(SpannableStringBuilder text, Date date) {
        int start = text.length();
        text.append(timestampFormat.format(date));
        text.setSpan(new ForegroundColorSpan(defaultColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ansiState.state = 0;
    }

    /**
     * Opens a connection to the preferred device from preferences. If Bluetooth is off it asks to
     * enable it with request code 10, and onActivityResult calls connect again on success. Errors
     * end in onDisconnected with a status line rather than an exception.
     */
    public final void connect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            appendStatus(new Date(), "Bluetooth not supported on this device", null);
        } else if (Permissions.check(1, this)) {
            if (!bluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 10);
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean useAddress = prefs.getBoolean(getString(R.string.pref_connect_by_address), false);
            String preferredAddress = prefs.getString(getString(R.string.preferred_address), "");
            String preferredName = prefs.getString(getString(R.string.preferred_devicename), "");
            BluetoothDevice device = null;
            // Connecting by address accepts any valid address, bonded or not. Otherwise the
            // address must match a bonded device, and the last match in the bonded set wins.
            if (useAddress) {
                device = BluetoothAdapter.checkBluetoothAddress(preferredAddress) ? bluetoothAdapter.getRemoteDevice(preferredAddress) : null;
            } else {
                for (BluetoothDevice bondedDevice : bluetoothAdapter.getBondedDevices()) {
                    if (bondedDevice.getAddress().equals(preferredAddress)) {
                        device = bondedDevice;
                    }
                }
            }
            // A stored device name only changes the message: with a name the device is reported as
            // not connected, without one as not selected.
            if (device == null && !preferredName.isEmpty()) {
                appendStatus(new Date(), StringConcat.concat("Device ", preferredName, " not connected"), null);
            } else if (device == null) {
                appendStatus(new Date(), "No device selected", null);
            } else {
                UUID[] uuids = null;
                // Per-device UUID override: the stored value is split on '/', one UUID per part.
                // If any part fails to parse, the exception is swallowed and uuids stays null, so
                // no override is used at all.
                if (useAddress && prefs.getBoolean(getString(R.string.override_gatt_prefix) + preferredAddress, false)) {
                    try {
                        String[] gattUuids = prefs.getString(getString(R.string.gatt_uuids_prefix) + preferredAddress, "").split("/");
                        UUID[] parsedUuids = new UUID[gattUuids.length];
                        for (int i2 = 0; i2 < gattUuids.length; i2++) {
                            parsedUuids[i2] = UUID.fromString(gattUuids[i2]);
                        }
                        uuids = parsedUuids;
                    } catch (Exception ignored) {
                    }
                }
                // The address setting picks the socket type: a GATT connection with the optional
                // UUIDs, or a classic socket given the device.
                try {
                    SerialSocket socket;
                    if (useAddress) {
                        socket = new SerialGattConnection(getActivity().getApplicationContext(), device, uuids);
                    } else {
                        ClassicSerialSocket classicSocket = new ClassicSerialSocket(getActivity().getApplicationContext());
                        socket = classicSocket;
                        classicSocket.device = device;
                    }
                    // Shows the "Connecting to ..." line and sets connectionState to 2 before
                    // connect runs, so a later success callback reports just "Connected".
                    setConnectStatus(new Date(), false, socket);
                    SerialService serialService = service;
                    // The service is marked connecting with this socket before socket.connect. If
                    // connect throws, the service goes back to state 1 with no socket before the
                    // exception reaches the outer catch. An attached log writer gets sessionState
                    // 1 on success.
                    try {
                        serialService.state = 2;
                        serialService.socket = socket;
                        socket.connect(serialService);
                        LogWriter writer = serialService.logWriter;
                        if (writer != null) {
                            writer.sessionState = 1;
                        }
                    } catch (Exception e) {
                        serialService.state = 1;
                        serialService.socket = null;
                        throw e;
                    }
                } catch (Exception exc) {
                    onDisconnected(new Date(), "Connection failed:", exc);
                }
            }
        }
    }

    /**
     * Reports connection progress and updates connectionState. When connected and the previous
     * state was 2, the message is just "Connected"; a connect from any other state names the
     * device; when not connected it prints "Connecting to <name> ...". A null socket prints "???"
     * as the name.
     */
    public final void setConnectStatus(Date date, boolean connected, SerialSocket socket) {
        StringBuilder append;
        String message;
        String str = "???";
        if (connected && connectionState == 2) {
            message = "Connected";
        } else if (connected) {
            StringBuilder sb = new StringBuilder();
            sb.append("Connected to ");
            if (socket != null) {
                str = socket.getName();
            }
            sb.append(str);
            message = sb.toString();
        } else {
            append = new StringBuilder().append("Connecting to ");
            if (socket != null) {
                str = socket.getName();
            }
            message = append.append(str).append(" ...").toString();
        }
        appendStatus(date, message, null);
        // Upload and send history are enabled only when connected; keep-screen-on is set on both
        // connecting and connected.
        connectionState = (connected ? 3 : 2);
        connectMenuItem.setIcon(R.drawable.ic_link_white_24dp);
        if (connectionState == 3) {
            uploadMenuItem.setEnabled(true);
            sendHistory.enabled = true;
        }
        if (keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Marks the button group with this tag as busy: matching toggle buttons are checked, every
     * other macro button is disabled, and the send button is dimmed. Matching plain buttons keep
     * their state. With a null tag nothing matches, so all macro buttons are disabled, as onResume
     * does during an upload.
     */
    public final void updateButtonsFor(Object tag) {
        Iterator it = sendButtons.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            if (view.getTag().equals(tag)) {
                if (view instanceof ToggleButton) {
                    ToggleButton toggle = (ToggleButton) view;
                    if (!toggle.isChecked()) {
                        toggle.setChecked(true);
                    }
                }
            } else {
                view.setEnabled(false);
            }
        }
        sendButton.setEnabled(false);
        sendButton.setImageAlpha(64);
        sendButton.setImageResource(R.drawable.ic_send_white_24dp);
    }

    /**
     * Tears down in a fixed order: service disconnect, upload and history off, any upload ended,
     * queued sends cancelled, decode state reset, then the status line. connectionState is set to
     * 1 before enableButtons so the buttons reflect the idle state. A null status means
     * "Disconnected".
     */
    public final void onDisconnected(Date date, String status, Exception e) {
        if (service != null) {
            service.disconnect();
        }
        if (uploadMenuItem != null) {
            uploadMenuItem.setEnabled(false);
        }
        sendHistory.enabled = false;
        // endUpload runs before the queue is cleared, because for an active upload it also clears
        // the queue and removes retryRunnable.
        endUpload("Upload canceled", null);
        uiHandler.removeCallbacks(retryRunnable);
        sendQueue.clear();
        decodeState.pendingSent = null;
        decodeState.pendingReceived = null;
        decodeState.pendingChars = 0;
        decodeState.lastByte = 0;
        if (status == null) {
            status = "Disconnected";
        }
        appendStatus(date, status, e);
        if (connectMenuItem != null) {
            connectMenuItem.setIcon(R.drawable.ic_link_off_white_24dp);
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connectionState = 1;
        enableButtons();
    }

    /**
     * Re-enables every macro button, unchecks toggles and restores the send button. If the queue
     * still holds a tagged packet with repeat not 0, which includes -1 for endless, that button
     * group is marked busy again; only the first such packet found counts.
     */
    public final void enableButtons() {
        Iterator it = sendButtons.iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            view.setEnabled(true);
            if (view instanceof ToggleButton) {
                ToggleButton toggle = (ToggleButton) view;
                if (toggle.isChecked()) {
                    toggle.setChecked(false);
                }
            }
        }
        sendButton.setEnabled(true);
        sendButton.setImageAlpha(255);
        sendButton.setImageResource(R.drawable.ic_send_white_24dp);
        // keep the buttons of a repeating macro that is still queued disabled
        for (SendPacket packet : sendQueue) {
            Object tag = packet.tag;
            if (tag != null && packet.repeat != 0) {
                updateButtonsFor(tag);
                break;
            }
        }
    }

    /**
     * Shared activity results go through handleActivityResultData first; the Bluetooth enable
     * request is handled here.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        handleActivityResultData(request, result, data);
        // Request 10 is the Bluetooth enable request.
        if (request == 10) {
            if (result == Activity.RESULT_OK) {
                connect();
            } else {
                appendStatus(new Date(), "Bluetooth is disabled", null);
            }
        }
    }

    /**
     * Handles all clicks. Cancel ends an upload, the send button sends the input field, and any
     * other view is a macro button whose Integer tag selects its stored settings. Views without a
     * tag are ignored.
     */
    @Override
    public void onClick(View view) {
        Integer tag;
        ArrayDeque<SendPacket> localQueue = sendQueue;
        SendHistory localHistory = sendHistory;

        if (view == cancelButton) {
            endUpload("Upload canceled", null);
            return;
        }
        // The input is added to history even if sending then fails. Hex input is parsed with
        // TerminalUtil.fromHex; text input goes through unescape and is encoded with the current
        // charset. Both get the line ending, the echo setting and sendDelay, and repeat 0 sends
        // once.
        if (view == sendButton) {
            localHistory.add(inputField.getText().toString());
            if (inputMode == 1) {
                CharSequence input = inputField.getText();

                byte[] bytes = TerminalUtil.fromHex(input, 0, input.length());
                sendBytes(view, bytes, true, echoSent, sendDelay, 0);
            } else {
                sendBytes(view, TerminalUtil.unescape(inputField.getText()).getBytes(charset), true, echoSent, sendDelay, 0);
            }

            if (clearInputAfterSend) {
                inputField.setText("");
            }
            return;
        }

        // Macro settings are stored under keys made by inserting the tag into format strings, so
        // tag 101 reads a different set of keys than tag 1.
        tag = (Integer) view.getTag();
        if (tag == null) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String macro = sharedPreferences.getString(String.format(Locale.US, getString(R.string.preference_macro_text), tag), "");
        int macromode = sharedPreferences.getInt(String.format(Locale.US, getString(R.string.preference_macro_input_mode), tag), NONE);
        int ttype = sharedPreferences.getInt(String.format(Locale.US, getString(R.string.preference_macro_type), tag), NONE);
        boolean NewLineHex = sharedPreferences.getBoolean(String.format(Locale.US, getString(R.string.preference_macro_add_newline_hex), tag), false);
        int repeatcount = sharedPreferences.getInt(String.format(Locale.US, getString(R.string.preference_macro_repeat), tag), NONE);

        // Only type 1 sends without a line ending; type 2 inserts into the input field instead of
        // sending.
        boolean lineEnding = ttype != 1;
        // An empty macro sends nothing; a toggle is switched back off so it does not look active.
        if (macro.isEmpty()) {
            if (view instanceof ToggleButton) {
                ((ToggleButton) view).setChecked(false);
            }
            showToast("No value. Use long click to edit");
            return;
        }

        // Every remaining action needs an active connection, including inserting into the input
        // field.
        if (connectionState == 3 && service != null) {
            // This preference marks the macro as a toggle button. A click that leaves the toggle
            // unchecked stops the run: the pending send is cancelled, the queue emptied and the
            // buttons enabled.
            if (NewLineHex) {
                if (view instanceof ToggleButton) {
                    ToggleButton toggleButton = (ToggleButton) view;
                    if (!toggleButton.isChecked()) {
                        toggleButton.setChecked(false);
                        uiHandler.removeCallbacks(retryRunnable);
                        localQueue.clear();
                        enableButtons();
                        return;
                    }
                }
                boolean endless = sharedPreferences.getBoolean(String.format(Locale.US, getString(R.string.preference_macro_local_echo), tag), false);
                int preference_nl = sharedPreferences.getInt(String.format(Locale.US, getString(R.string.preference_macro_nl), tag), NONE);
                int delay = sharedPreferences.getInt(String.format(Locale.US, getString(R.string.preference_macro_delay), tag), NONE);
                // When the preference read into endless is set, repeat becomes -1. sendNext never
                // counts -1 down, so the packet stays queued and repeats until the toggle is
                // turned off or the connection drops. Otherwise repeat and delay come from the
                // macro's own preferences.
                if (endless) {
                    preference_nl = -1;
                }

                localHistory.add(macro);
                // Resetting lastWriteTime makes the elapsed time huge, so the first send of a new
                // toggle run is not held back by the previous write.
                lastWriteTime = 0L;

                byte[] payload;
                if (macromode == 1) {
                    payload = TerminalUtil.fromHex(macro, 0, macro.length());
                } else {
                    payload = macro.getBytes(charset);
                }

                sendBytes(view, payload, lineEnding, echoSent, delay, preference_nl);
                return;
            }
            if (macromode == 1) {
                if (ttype == 2) {

                    if (inputMode == 1) {
                        inputField.append(macro);
                    } else {
                        byte[] paneBytes = TerminalUtil.fromHex(macro, 0, macro.length());
                        String contrUtfencode = new String(paneBytes, charset);
                        CharSequence encoded = TerminalUtil.escapeControls(contrUtfencode, false, false);
                        inputField.append(encoded);

                    }
                    return;
                }
                // A hex macro with a repeat value that contains the character with code 8987 is
                // split on Symbols.DELAY_SEPARATOR, and repeatcount becomes a delay unit. Each
                // non-empty part is queued with a delay of repeatcount times the number of
                // separators since the last non-empty part.
                if (repeatcount != NONE && macro.indexOf(8987) != -1) {

                    byte[] hexBytes;
                    int flags = echoSent ? 1 : 0;
                    boolean wasEmpty = localQueue.isEmpty();
                    long nowTm = System.currentTimeMillis() - lastWriteTime;

                    String[] parts = macro.split(Symbols.DELAY_SEPARATOR, -1);
                    int translen = -1;
                    int txlen = -1;
                    // Trace for parts ["", "A", "", "B"] with repeatcount 100. txlen goes from -1
                    // to 0 on the empty part, then to 1 at "A" (delay 100, translen 1) and resets
                    // to 0. The next empty part makes it 1 and "B" makes it 2 (delay 200). Parts
                    // that decode to no bytes only add to the count.
                    for (String lnItem : parts) {
                        hexBytes = TerminalUtil.fromHex(lnItem, 0, lnItem.length());
                        if (hexBytes.length == 0) {
                            txlen++;
                            continue;
                        }
                        txlen++;

                        localHistory.add(lnItem);
                        SendPacket txPackt = new SendPacket(hexBytes, (repeatcount * txlen), flags);
                        txPackt.tag = view.getTag();
                        localQueue.add(txPackt);

                        if (translen == -1) {
                            translen = txlen;
                        }
                        txlen = 0;
                    }

                    // Only the last queued packet gets flag 4, so one line ending follows the
                    // whole sequence instead of each part.
                    if (lineEnding && !localQueue.isEmpty()) {
                        localQueue.getLast().flags |= 4;
                    }
                    if (view instanceof ToggleButton) {
                        updateButtonsFor(view.getTag());
                    } else {
                        disable(view);
                    }

                    // If other packets were already queued, the new ones just wait their turn.
                    // Otherwise the first wait is the larger of the leading separator delay and
                    // sendDelay, less the time since the last write. Example: translen 1,
                    // repeatcount 100, sendDelay 0 and a write 30 ms ago give a wait of 70 ms.
                    if (wasEmpty) {

                        long totaltimeout = Math.max(repeatcount * translen, sendDelay);
                        long wait = totaltimeout - nowTm;
                        if (wait <= 0) {
                            sendNext();
                        } else {
                            uiHandler.postDelayed(retryRunnable, wait);
                        }
                    }
                    return;
                }
                // A plain hex macro is sent once with sendDelay.
                localHistory.add(macro);
                byte[] hexBytes = TerminalUtil.fromHex(macro, 0, macro.length());
                sendBytes(view, hexBytes, lineEnding, echoSent, sendDelay, 0);
                return;
            }
            if (macromode != 3) {

                byte[] byteArray;
                // Text macros are encoded with the current charset. Type 2 inserts the text into
                // the input field instead: as hex digits in hex input mode, with control
                // characters escaped otherwise.
                if (ttype != 2) {
                    localHistory.add(macro);
                    byteArray = macro.getBytes(charset);
                    sendBytes(view, byteArray, lineEnding, echoSent, sendDelay, 0);
                    return;
                }
                if (inputMode == 1) {
                    byteArray = macro.getBytes(charset);
                    inputField.append(TerminalUtil.toHex(byteArray, 0, byteArray.length));
                } else {
                    inputField.append(TerminalUtil.escapeControls(macro, false, false));
                }
                return;
            }

            // send each line of the macro as its own packet
            boolean localEcho = echoSent;
            // Mode 3 queues each line as its own packet with flag 4 (line ending), plus 1 when
            // echoing. The second SendPacket argument is the delay, so repeatcount is the pause in
            // milliseconds before each line. Example: "A\nB" with repeatcount 200 gives two
            // packets 200 ms apart; a trailing newline gives an empty last line that still sends
            // the ending.
            boolean wasEmpty = localQueue.isEmpty();
            long nowTm = System.currentTimeMillis() - lastWriteTime;
            String[] lines = macro.split("\n", -1);
            int txtp = localEcho ? 5 : 4;
            for (String lnItem : lines) {
                localHistory.add(lnItem);
                SendPacket txPackt = new SendPacket(lnItem.getBytes(charset), repeatcount, txtp);
                txPackt.tag = view.getTag();
                localQueue.add(txPackt);
            }

            if (view instanceof ToggleButton) {
                updateButtonsFor(view.getTag());
            } else {
                disable(view);
            }

            if (wasEmpty) {

                // The first line waits the larger of repeatcount and sendDelay, less the time
                // already passed since the last write.
                long totaltimeout = Math.max(repeatcount, sendDelay);
                long wait = totaltimeout - nowTm;
                if (wait <= 0) {
                    sendNext();
                } else {
                    uiHandler.postDelayed(retryRunnable, wait);
                }
            }
            return;
        }

        // A macro pressed while not connected only resets its toggle and shows a toast.
        if (view instanceof ToggleButton) {
            ((ToggleButton) view).setChecked(false);
        }
        showToast("Serial device not connected");
    }


    /**
     * The retained fragment binds the service through the application context. The binding is not
     * tied to one activity instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
        Log.d("TerminalFragment", "onCreate -> bindService");
        // Binding with BIND_AUTO_CREATE creates the service if needed; onServiceConnected then
        // attaches this fragment.
        getActivity().getApplication().bindService(new Intent(getActivity(), SerialService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sets the title and keeps menu items in line with state that outlives the menu: the link icon
     * unless disconnected, upload only when connected, save and the log toggle by whether a log
     * writer exists, and restore only when cleared text is kept.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_serial_terminal);
        menuInflater.inflate(R.menu.menu_terminal, menu);

        connectMenuItem = menu.findItem(R.id.connect);
        saveLogItem = menu.findItem(R.id.save);
        uploadMenuItem = menu.findItem(R.id.upload4);
        restoreMenuItem = menu.findItem(R.id.restore);
        logToggleItem = menu.findItem(R.id.toggle_serial_log);
        if (connectionState != 1) {
            connectMenuItem.setIcon(R.drawable.ic_link_white_24dp);
        }
        if (connectionState == 3) {
            uploadMenuItem.setEnabled(true);
        }
        saveLogItem.setVisible(logWriter != null);
        restoreMenuItem.setEnabled(clearedText != null);
        logToggleItem.setChecked(logWriter != null);
    }

    /**
     * Builds the terminal view and a grid of macro buttons. Columns are created left to right, and
     * within each column rows 4 down to 0, so row 0 ends up at the bottom. Each cell holds a plain
     * button and a toggle button; onSharedPreferenceChanged later shows only the one that matches
     * each macro.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View terminalUI = layoutInflater.inflate(R.layout.fragment_terminal, viewGroup, false);
        controlsView = terminalUI.findViewById(R.id.controls);
        cancelButton = terminalUI.findViewById(R.id.cancel_button);
        progressBar = terminalUI.findViewById(R.id.upload_progress);
        progressLabel = terminalUI.findViewById(R.id.upload_status);
        statusLabel = terminalUI.findViewById(R.id.processing_label);
        busyBar = terminalUI.findViewById(R.id.processing_progress);
        outputView = terminalUI.findViewById(R.id.receive_text);
        inputField = terminalUI.findViewById(R.id.send_text);
        sendButton = terminalUI.findViewById(R.id.send_btn);
        // The watcher is kept so onSharedPreferenceChanged can switch the input between hex and
        // text mode.
        hexWatcher = new HexInputWatcher(inputField);

        outputView.setMovementMethod(ScrollingMovementMethod.getInstance());
        outputView.setTransformationMethod(plainTransform);
        outputView.setTextIsSelectable(true);

        // The view's own color is kept for timestamps before the data color is set to green.
        defaultColor = outputView.getTextColors().getDefaultColor();
        outputView.setTextColor(Color.GREEN);


        inputField.setOnEditorActionListener(this);
        inputField.addTextChangedListener(hexWatcher);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        LinearLayout buttonsContainer = terminalUI.findViewById(R.id.send_macros_2d_flat);
        sendButton.measure(0, 0);
        // The send button's measured width in dp sets how many columns fit: screen width in dp
        // divided by it, capped at 10. Example: 48 dp buttons on a 360 dp screen give 7 columns
        // (7.5 truncated).
        int buttonWidth = (int) ((((float) sendButton.getMeasuredWidth()) / getResources().getDisplayMetrics().density));
        int columnsCount = Math.min(10, getResources().getConfiguration().screenWidthDp / buttonWidth);
        int padding = (int) (55.0f * getResources().getDisplayMetrics().density);
        int buttonPadding = (int) (4.0f * getResources().getDisplayMetrics().density);
        int overscroll = (int) (2.0f * getResources().getDisplayMetrics().density);
        // Negative margins of 2 dp let the buttons overlap vertically, except on API 23 devices
        // from one manufacturer, where the overlap is zero.
        if (Build.VERSION.SDK_INT == 23 && Build.MANUFACTURER.equals("samsung")) {
            overscroll = 0;
        }

        int j = 0;
        while (j < columnsCount) {
            LinearLayout columnLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            columnParams.setMargins(0, -overscroll, 0, -overscroll);
            columnLayout.setLayoutParams(columnParams);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            buttonsContainer.addView(columnLayout);
            for (int i2 = 4; i2 >= 0; i2--) {
                for (int k = 0; k < 2; k++) {
                    Button button;
                    if (k == 0) {
                        button = new AppCompatButton(getActivity(), null, R.attr.explicitStyle);
                    } else {
                        button = new ToggleButton(getActivity());
                    }
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    buttonParams.setMargins(0, -overscroll, 0, -overscroll);
                    button.setLayoutParams(buttonParams);
                    button.setLines(1);
                    button.setPadding(buttonPadding, 0, buttonPadding, 0);
                    button.setMinimumWidth(padding);
                    button.setMinWidth(padding);
                    // The tag is row times 100 plus column plus 1, so row 2 in the third column
                    // gives 203. Both buttons in a cell share it and read the same macro
                    // preferences. onSharedPreferenceChanged hides rows whose tag is at least the
                    // button count times 100.
                    button.setTag(Integer.valueOf(i2 * 100 + j + 1));
                    button.setOnClickListener(this);
                    button.setOnLongClickListener(this);
                    button.setTransformationMethod(null);
                    columnLayout.addView(button);
                    sendButtons.add(button);
                }
            }
            j++;
        }


        // The allowed button counts from resources, parsed to ints.
        String[] buttonsCounts = getResources().getStringArray(R.array.pref_send_buttons_count_values);
        buttonCounts = new int[buttonsCounts.length];
        for (int i3 = 0; i3 < buttonsCounts.length; i3++) {
            buttonCounts[i3] = Integer.parseInt(buttonsCounts[i3]);
        }
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener(this));
        outputView.setOnTouchListener(new TouchHandler(1, this));


        // A scroll is requested for the next flush, and a task is posted to run once the output
        // view has been laid out.
        scrollPending = true;
        outputView.post(
                new TerminalTask(this, 4));


        return terminalUI;
    }

    /**
     * Disconnects only when not already disconnected, then unbinds from the application context
     * the service was bound with in onCreate.
     */
    @Override
    public void onDestroy() {
        if (connectionState != 1) {
            onDisconnected(new Date(), null, null);
        }
        Log.d("TerminalFragment", "onDestroy -> unbindService");
        getActivity().getApplication().unbindService(this);
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // A null key event comes from an IME action. Hardware keys send on key up. The
        // event is always consumed.
        if (view == inputField && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            onClick(sendButton);
        }
        return true;
    }

    /**
     * A long press on a macro button opens the macro editor for its tag; for views without a tag
     * it returns false, leaving the press unhandled.
     */
    @Override
    public boolean onLongClick(View view) {
        Integer num = (Integer) view.getTag();
        if (num == null) {
            return false;
        }
        Fragment macroEditor = new MacroFragment(0);
        Bundle arguments = new Bundle();
        arguments.putInt("index", num.intValue());
        macroEditor.setArguments(arguments);
        ((MainActivity) getActivity()).showFragment(macroEditor, "macro");
        return true;
    }

    /**
     * Dispatches menu actions. Actions that start another activity use request codes 1 (share), 3
     * (save as), 4 (send file) and 6 (folder choice), which handleActivityResultData handles;
     * connect uses 10.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Uri uri = null;
        int menuId = item.getItemId();
        // The same item connects when disconnected and disconnects in both the connecting and the
        // connected state.
        if (menuId == R.id.connect) {
            if (connectionState == 1) {
                connect();
            } else {
                onDisconnected(new Date(), null, null);
            }
            return true;
        } else if (menuId == R.id.clear) {
            final CharSequence text = outputView.getText();
            // Empty text does not overwrite earlier cleared text, so clearing twice still allows
            // restoring the first content.
            if (text.length() > 0) {
                clearedText = text;
                restoreMenuItem.setEnabled(true);
            }
            outputView.setText("");
            // After clearing, no partial character or line is continued: decode state is reset and
            // the next output starts a new line.
            decodeState.pendingSent = null;
            decodeState.pendingReceived = null;
            decodeState.pendingChars = 0;
            decodeState.lastByte = 0;
            atLineStart = true;
            return true;
        } else if (menuId == R.id.save) {
            toggleLogging(logToggleItem);
            return true;
        } else if (menuId == R.id.restore) {
            if (clearedText != null) {
                // Restored text goes in front of whatever arrived since clearing;
                // flushOutput(null) then only clears the selection and posts a pending scroll.
                if (outputView.getEditableText() != null) {
                    outputView.getEditableText().insert(0, clearedText);
                } else {
                    outputView.setText(clearedText);
                }
                flushOutput(null);
                clearedText = null;
            }
            restoreMenuItem.setEnabled(false);
            return true;
        } else if (menuId == R.id.history) {
            ArrayList<String> history = (ArrayList<String>) sendHistory.entries;
            // An empty history shows a toast instead of a dialog.
            if (history.size() == 0) {
                showToast("Empty send history");
                return true;
            } else {
                Activity activity = getActivity();
                FragmentCallback callback = new FragmentCallback(this);
                RecyclerView recyclerView = new RecyclerView(activity, null, 2130969588);
                recyclerView.setLayoutManager(new LinearLayoutManager());
                recyclerView.addItemDecoration(new DividerItemDecoration(activity));
                recyclerView.setId(R.id.history);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Send history");
                builder.setView(recyclerView);
                final AlertDialog dialog = builder.create();
                recyclerView.setAdapter(new HistoryAdapter(sendHistory, dialog, callback));
                dialog.show();
                return true;
            }
        } else if (menuId == R.id.upload4) {
            // The upload item also cancels a running upload.
            if (uploadState != null) {
                endUpload("Upload canceled", null);
                return true;
            }
            UploadDialog dialog2 = new UploadDialog(0);
            dialog2.tracker = uploadTracker;
            dialog2.listener = this;
            dialog2.show(getActivity().getFragmentManager(), "fileUpload");
            return true;
        } else if (menuId == R.id.sharing) {
            if (outputView.getText().length() == 0) {
                showToast("No data");
                return true;
            }
            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            String subjectAndName = getString(2131886135) + " " + dateFormat.format(now);
            CharSequence text = outputView.getText();
            // Text over 60000 characters is shared as a file in the cache "share" folder through
            // FileProvider instead of as a text extra.
            if (text.length() > 60000) {
                try {
                    File cacheDir = getActivity().getCacheDir();
                    File shareDir = new File(cacheDir, "share");
                    shareDir.mkdirs();
                    File sharedTextFile = new File(getActivity().getCacheDir(), "share/".concat(TerminalUtil.fileName(0, now)));
                    FileOutputStream outputStream = new FileOutputStream(sharedTextFile);
                    // The text is encoded with the platform default charset. The first byte, the
                    // leading '\n' the output starts with, is skipped, and a final newline is
                    // added when the last line is complete.
                    byte[] textBytes = text.toString().getBytes();
                    if (textBytes.length > 1) {
                        outputStream.write(textBytes, 1, textBytes.length - 1);
                    }
                    if (atLineStart) {
                        outputStream.write(10);
                    }
                    outputStream.close();
                    // If writing fails, uri stays null and the text is shared as an extra instead.
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), sharedTextFile);
                } catch (Exception e) {
                    showToast("Could not save temporary file.\n\n" + e.toString());
                }
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", subjectAndName);
            if (uri != null) {
                intent.putExtra("android.intent.extra.STREAM", uri);
                // Request code 1 deletes the share files once the chooser returns OK.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Same trimming as the file path: the leading '\n' is dropped, and one is appended
                // when the last line is complete.
                int initialCapacity = text.length();
                StringBuilder sb = new StringBuilder(initialCapacity);
                if (text.length() > 1) {
                    sb.append(text, 1, text.length());
                }
                if (atLineStart) {
                    sb.append('\n');
                }
                intent.putExtra("android.intent.extra.TEXT", sb.toString());
            }
            startActivityForResult(Intent.createChooser(intent, "Share data"), 1);
            return true;
        } else if (menuId == R.id.quick_save) {
            if (outputView.getText().length() == 0) {
                showToast("No data");
                return true;
            }
            try {
                // Writes the whole output to a new file in the save folder from preferences, or
                // else the app's external files folder, with the same first-character and
                // final-newline handling as sharing.
                byte[] textBytes2 = outputView.getText().toString().getBytes();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String locationKey = getString(R.string.save_location);
                Context activity = getActivity();
                File externalFilesDir = activity.getExternalFilesDir(null);
                String folderUri = prefs.getString(locationKey, externalFilesDir == null ? "- No storage mounted -" : externalFilesDir.getPath());
                OutputTarget result = TerminalUtil.openOutput(getActivity(), folderUri);
                OutputStream outputStream2 = (OutputStream) result.stream;
                if (textBytes2.length > 1) {
                    outputStream2.write(textBytes2, 1, textBytes2.length - 1);
                }
                if (atLineStart) {
                    outputStream2.write(10);
                }
                outputStream2.close();
                showToast("Saved ".concat((String) result.name));
                return true;
            } catch (Exception e) {
                showToast("Could not save file: " + e.getMessage());
                return true;
            }
        } else if (menuId == R.id.toggle_serial_log) {
            toggleLogging(item);
            return true;
        } else if (menuId == R.id.open) {
            showToast("No app installed to show folder");
            return true;
        } else if (menuId == R.id.save_folder) {
            // The chosen folder tree comes back with request code 6.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 6);
            return true;
        } else if (menuId == R.id.open_log) {
            Activity activity2 = getActivity();
            AlertDialog.Builder builder2 = new AlertDialog.Builder(activity2);
            // The log info dialog names the current log file only while logging; its neutral
            // button runs DialogAction 8.
            if (logWriter != null) {
                builder2.setMessage(TerminalUtil.fromHtml(getString(2131886177) + getString(2131886178) + TerminalUtil.displayFolder(getActivity(), logWriter.folder) + "/" + logWriter.fileName));
            } else {
                builder2.setMessage(TerminalUtil.fromHtml(getString(2131886177)));
            }
            builder2.setNeutralButton(R.string.empty_log, new DialogAction(8, this));
            builder2.setPositiveButton(android.R.string.ok, null);
            builder2.show();
            return true;
        } else if (menuId == R.id.open_save) {
            // Both document pickers filter for plain text; the save result comes back as request 3
            // and the file to send as request 4.
            Intent intent2 = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent2.addCategory("android.intent.category.OPENABLE");
            intent2.setType("text/plain");
            intent2.putExtra("android.intent.extra.TITLE", getString(2131886407));
            startActivityForResult(intent2, 3);
            return true;
        } else if (menuId == R.id.send_file) {
            Intent intent3 = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent3.addCategory("android.intent.category.OPENABLE");
            intent3.setType("text/plain");
            intent3.putExtra("android.intent.extra.TITLE", getString(2131886407));
            startActivityForResult(intent3, 4);
            return true;
        } else if (menuId == R.id.special_chars) {
            Activity activity3 = getActivity();
            ResetDialog dialog3 = new ResetDialog(0);
            dialog3.activity = activity3;
            dialog3.show(activity3.getFragmentManager(), "reset");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        Log.d("TerminalFragment", "onPause");
        // A null message cancels a visible toast so it does not outlive the screen.
        showToast(null);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] perms, int[] results) {
        // Only the first result counts; an empty result array counts as denied.
        boolean granted = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
        if (request == 11) {
            Permissions.onResult(1, this, granted, new FragmentCallback(this));
        }
    }

    @Override
    public void onResume() {
        Log.d("TerminalFragment", "onResume");
        super.onResume();
        // Without an upload the buttons are refreshed. During an upload its controls are shown and
        // every macro button stays disabled, because a null tag matches none.
        if (uploadState == null) {
            enableButtons();
            return;
        }
        controlsView.setVisibility(View.VISIBLE);
        updateButtonsFor(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("TerminalFragment", "onServiceConnected " + name.getClassName());
        service = ((SerialBinder) binder).service;
        service.attach(this);
        // The service buffer limit matches the largest size the output can reach before trimming.
        service.bufferLimit = maxLength + trimChunk;
    }

    /**
     * Drops the reference, so the send paths see a null service and report "not connected".
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("TerminalFragment", "onServiceDisconnected " + name.getClassName());
        if (service != null) {
            service.detach();
        }
        service = null;
    }

    /**
     * Re-reads every setting whatever the key; startTerminal calls it with a null key before
     * registering the listener. It must run after onCreateView, since it changes the output and
     * input views and the macro grid.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        int newTextSize;


        // An unknown charset name falls back to the default charset, which is written back so the
        // stored value stays valid.
        String csetname = sharedPreferences.getString(getString(R.string.pref_charset_key), Charset.defaultCharset().name());
        Charset charSet = (Charset) Charset.availableCharsets().get(csetname);
        if (charSet == null) {
            charSet = Charset.defaultCharset();
            sharedPreferences.edit().putString(getString(R.string.pref_charset_key), charSet.name()).apply();
        }
        charset = charSet;

        displayMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_displaymode_key), getString(R.string.pref_displaymode_default_value)));
        String newlineKey = sharedPreferences.getString(getString(R.string.pref_newline_key), getString(R.string.pref_newline_default_value));
        secondNewlineCode = 0;
        // -128 stays when the newline setting matches no case, which turns off line splitting in
        // appendReceived. CR+LF splits on LF and sets secondNewlineCode 13 so a lone CR can be
        // marked; STX/ETX splits on ETX.
        byte code = -128;
        switch (newlineKey) {
            case "CR":
                code = 13;
                break;
            case "CR+LF":
                code = 10;
                secondNewlineCode = 13;
                break;
            case "LF":
                code = 10;
                break;
            case "NUL":
                code = 0;
                break;
            case "STX/ETX":
                code = 3;
                break;
        }
        newlineCode = code;
        String sendKey;
        sendKey = sharedPreferences.getString(getString(R.string.pref_send_key), getString(R.string.pref_send_default_value));
        // Values starting with "Auto " are stored back as plain "Auto".
        if (sendKey.startsWith("Auto ")) {
            sharedPreferences.edit().putString(getString(R.string.pref_send_key), "Auto").apply();
            sendKey = "Auto";
        }
        byte[] ending = null;
        switch (sendKey) {
            case "CR":
                ending = CR_ENDING;
                break;
            case "CR+LF":
                ending = CR_LF_ENDING;
                break;
            case "LF":
                ending = LF_ENDING;
                break;
            case "NUL":
                ending = NUL_ENDING;
                break;
            case "STX/ETX":
                // STX/ETX uses ETX_BYTE as the ending; sendNext recognises it by identity and puts
                // STX in front of the line.
                ending = ETX_BYTE;
                break;
            // Auto copies the receive newline choice, so receive LF means sending LF. A send value
            // matching no case leaves ending null, and no ending is sent.
            case "Auto":
                switch (newlineKey) {
                    case "CR":
                        ending = CR_ENDING;
                        break;
                    case "CR+LF":
                        ending = CR_LF_ENDING;
                        break;
                    case "LF":
                        ending = LF_ENDING;
                        break;
                    case "NUL":
                        ending = NUL_ENDING;
                        break;
                    case "STX/ETX":
                        ending = ETX_BYTE;
                        break;
                }
        }
        newlineBytes = ending;
        echoSent = sharedPreferences.getBoolean(getString(R.string.pref_echo_sent_key), getResources().getBoolean(R.bool.pref_echo_sent_default));
        clearInputAfterSend = sharedPreferences.getBoolean(getString(R.string.clear_input_key), getResources().getBoolean(R.bool.clear_input_default));
        newTextSize = Integer.parseInt(sharedPreferences.getString(getString(R.string.pref_text_size_key), getString(R.string.pref_text_size_default)));
        outputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) newTextSize);

        // The monospace font also switches the transformation used for the output view.
        boolean setMono = sharedPreferences.getString(getString(R.string.pref_font_key), getString(2131886353)).equals(getString(2131886354));
        outputView.setTypeface(setMono ? Typeface.MONOSPACE : Typeface.DEFAULT);
        outputView.setTransformationMethod(setMono ? monoTransform : plainTransform);
        clearSelection = sharedPreferences.getBoolean(getString(R.string.pref_clear_selection_key), getResources().getBoolean(R.bool.pref_clear_selection_default));
        // The clear-selection setting also pins text to the bottom.
        outputView.setGravity(clearSelection ? Gravity.BOTTOM : Gravity.NO_GRAVITY);
        if (sharedPreferences.getBoolean(getString(R.string.pref_timestamp_key), getResources().getBoolean(R.bool.pref_timestamp_default))) {
            // A space is added to the pattern so the timestamp stands apart from the data.
            timestampFormat = new SimpleDateFormat(sharedPreferences.getString(getString(R.string.pref_timestamp_format_key), getString(R.string.pref_timestamp_format_default)) + " ", Locale.US);
        } else {
            timestampFormat = null;
        }

        //Truncate
        String truncateKey = sharedPreferences.getString(getString(R.string.max_data_key), getString(R.string.max_data_default));
        // Finds the chosen truncation value's index so trimChunk can be taken from the parallel
        // trim_chunk_values array at the same position; a value not in the list falls back to
        // index 1. The value itself is still parsed as maxLength.
        String[] truncateValues = getResources().getStringArray(R.array.pref_max_data_values);
        int indexOf = 0;
        while (true) {
            if (indexOf >= truncateValues.length) {
                indexOf = -1;
                break;
            } else if (truncateKey.equals(truncateValues[indexOf])) {
                break;
            } else {
                indexOf = indexOf + 1;
            }
        }

        maxLength = Integer.parseInt(truncateKey);
        trimChunk = Integer.parseInt(getResources().getStringArray(R.array.trim_chunk_values)[indexOf < 0 ? 1 : indexOf]);
        // The service may be bound only later, in which case onServiceConnected sets the same
        // limit.
        if (service != null) {
            service.bufferLimit = maxLength + trimChunk;
        }

        inputMode = Integer.parseInt(sharedPreferences.getString(getString(2131886386), getString(2131886387)));
        boolean hexMode = inputMode == 1;
        boolean changeMode = hexWatcher.hexMode != hexMode;
        boolean hasText = inputField.length() > 0;

        // Input text is cleared only when the input mode really changes and there is text, since
        // hex digits and plain text cannot be carried across.
        if ((changeMode) && hasText) {
            inputField.setText("");
        }
        hexWatcher.setHexMode(hexMode);
        inputField.setHint(hexMode ? "HEX mode" : "");

        // Prefixing "0" lets an empty setting parse as 0 and leaves other digits unchanged: ""
        // gives "0", and "25" gives "025", which is 25.
        sendDelay = Integer.parseInt("0" + sharedPreferences.getString(getString(R.string.pref_sendDelay_key), getString(R.string.pref_sendDelay_default)));
        lineDelay = Integer.parseInt("0" + sharedPreferences.getString(getString(R.string.pref_delay_key), getString(R.string.pref_delay_default)));

        keepScreenOn = sharedPreferences.getBoolean(getString(R.string.pref_keepscreen_key), getResources().getBoolean(R.bool.pref_keepscreen_default));
        // The window flag is added here only while connecting or connected; onDisconnected clears
        // it.
        if (connectionState != 1 && keepScreenOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // an older version stored this setting as boolean; remove it in that case
        try {
            // If the key holds a boolean, the read succeeds and the key is removed; if it holds an
            // int, getBoolean throws and the key is kept. logLevel then reads it as an int, 0 when
            // absent.
            sharedPreferences.getBoolean(getString(R.string.pref_verbose_logging_key), false);
            sharedPreferences.edit().remove(getString(R.string.pref_verbose_logging_key)).apply();
        } catch (Exception ignored) {
        }

        logLevel = sharedPreferences.getInt(getString(R.string.pref_verbose_logging_key), 0);
        View scrollView = getView().findViewById(R.id.send_macros_2d_flat_scroll);
        ViewGroup macrosLayout = getView().findViewById(R.id.send_macros_2d_flat);

        String defaultMacrosCount = getResources().getString(R.string.send_buttons_count_default);
        String savedMacroCount = sharedPreferences.getString(getString(R.string.send_buttons_count), defaultMacrosCount);

        // A count above 0 shows the button grid; otherwise the scroll view is shown instead.
        int buttonsCount = Integer.parseInt(savedMacroCount);
        if (buttonsCount > 0) {
            macrosLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            for (int i = 0; i < macrosLayout.getChildCount(); i++) {
                LinearLayout columnLayout = (LinearLayout) macrosLayout.getChildAt(i);
                for (int j = 0; j < columnLayout.getChildCount(); j++) {
                    Button buttonItem = (Button) columnLayout.getChildAt(j);
                    Integer index = (Integer) buttonItem.getTag();
                    // Rows are hidden by tag: with count 2, tags 1 to 10 and 101 to 110 stay
                    // visible, and 201 and up are hidden.
                    if (index >= buttonsCount * 100) {
                        buttonItem.setVisibility(View.GONE);
                    } else {
                        boolean toggleMode = sharedPreferences.getBoolean(String.format(Locale.US, getString(R.string.preference_macro_add_newline_hex), index), false);
                        String label = sharedPreferences.getString(String.format(Locale.US, getString(R.string.send_button_text), index), MacroFragment.defaultLabel(index));
                        boolean isToggle = buttonItem instanceof ToggleButton;
                        // Of each cell's two buttons, only the one matching the macro's toggle
                        // setting is visible; a toggle shows the same label checked or unchecked.
                        buttonItem.setVisibility(toggleMode == isToggle ? View.VISIBLE : View.GONE);
                        if (toggleMode && isToggle) {
                            ToggleButton toggleButton = (ToggleButton) buttonItem;
                            toggleButton.setTextOn(label);
                            toggleButton.setTextOff(label);
                        }
                        buttonItem.setText(label);
                        // Labels longer than 4 characters are ellipsized at the end.
                        buttonItem.setEllipsize(label.length() > 4 ? TextUtils.TruncateAt.END : null);
                    }
                }
            }
        } else {
            macrosLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
        ansiState.adjustTo(outputView);
        LogWriter writer = logWriter;
        // An active log writer gets the new timestamp, newline, echo and hex settings, so the log
        // follows the screen.
        if (writer != null) {
            writer.timestampFormat = timestampFormat;
            writer.newline = newlineBytes;
            writer.echoSent = echoSent;
            writer.newlineCode = newlineCode;
            writer.hexMode = displayMode == 1;
        }
        try {
            // A hint flag stored with another type counts as already shown.
            scrollHintShown = sharedPreferences.getBoolean(getString(R.string.preference_scroll_hint_shown), false);
        } catch (ClassCastException e) {
            scrollHintShown = true;
        }
        try {
            ansiHintShown = sharedPreferences.getBoolean(getString(R.string.preference_ansi_hint_shown), false);
        } catch (ClassCastException e) {
            ansiHintShown = true;
        }
    }

    /**
     * Delegates to startTerminal, which also calls the superclass onStart.
     */
    @Override
    public void onStart() {
        startTerminal();
        getActivity();
    }

    /**
     * Stops preference updates while the screen is not visible. The service is detached only when
     * the activity is not being recreated for a configuration change, so a rotation keeps it
     * attached.
     */
    @Override
    public void onStop() {
        Log.d("TerminalFragment", "onStop");
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        if (!getActivity().isChangingConfigurations()) {
            if (service != null) {
                service.detach();
            }
        }
        CharSequence text = outputView.getText();
        // Keeps a reference to the current output text so it is still available after the view is
        // recreated.
        if (text instanceof SpannableStringBuilder) {
            savedText = (SpannableStringBuilder) text;
        }
    }

    /**
     * Turns logging off when the item is checked and on otherwise, then shows the save item only
     * while a log writer exists.
     */
    public final void toggleLogging(MenuItem item) {
        // Close errors are only logged; the writer is dropped either way.
        if (item.isChecked()) {
            try {
                service.setLogWriter(null);
                logWriter.stream.close();
            } catch (Exception e) {
                Log.d("TerminalFragment", " stop logging:\n" + e);
            }
            showToast("Stopped logging to " + logWriter.fileName);
            logWriter = null;
            item.setChecked(false);
        } else {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String locationKey = getString(R.string.save_location);
                Context activity = getActivity();
                File externalFilesDir = activity.getExternalFilesDir(null);
                String folderUri = prefs.getString(locationKey, externalFilesDir == null ? "- No storage mounted -" : externalFilesDir.getPath());
                OutputTarget target = TerminalUtil.openOutput(getActivity(), folderUri);
                // The new writer copies the current display settings, the same set
                // onSharedPreferenceChanged keeps updated, before the service starts using it.
                LogWriter writer = new LogWriter();
                writer.enabled = true;
                writer.sessionState = 1;
                writer.stream = (OutputStream) target.stream;
                writer.folder = (String) target.folder;
                writer.fileName = (String) target.name;
                logWriter = writer;
                writer.timestampFormat = timestampFormat;
                writer.newline = newlineBytes;
                writer.echoSent = echoSent;
                writer.newlineCode = newlineCode;
                writer.hexMode = displayMode == 1;
                service.setLogWriter(writer);
                showToast("Started logging to " + logWriter.fileName);
                item.setChecked(true);
            } catch (Exception e) {
                // On any failure the service writer is cleared and a writer already assigned is
                // closed; the item stays unchecked.
                service.setLogWriter(null);
                LogWriter writer = logWriter;
                if (writer != null) {
                    try {
                        writer.stream.close();
                    } catch (IOException ignored) {
                    }
                }
                logWriter = null;
                showToast("Could not start logging: " + e.getMessage());
            }
        }
        saveLogItem.setVisible(logWriter != null);
    }

    /**
     * Handles results of the activities started from the menu, by request code: 1 deletes share
     * files, 3 and 4 post a FileResultTask with mode 0 or 1, and 6 stores the chosen folder
     * through folderFromUri and reports it.
     */
    public final void handleActivityResultData(int request, int result, Intent data) {
        // Only an OK result deletes the files; if listFiles returns null, the exception that
        // follows is ignored.
        if (request == 1 && result == Activity.RESULT_OK) {
            // remove the temporary files created for sharing
            try {
                File[] files = new File(getActivity().getCacheDir(), "share").listFiles();
                for (File file : files) {
                    file.delete();
                }
            } catch (Exception ignored) {
            }
        }
        // Save-as (3) and send-file (4) both need a returned document URI; the work is posted to
        // uiHandler with mode 0 or 1.
        if (request == 3 && result == Activity.RESULT_OK && data != null && data.getData() != null) {
            uiHandler.post(new FileResultTask(this, data, 0));
        }
        if (request == 4 && result == Activity.RESULT_OK && data != null && data.getData() != null) {
            uiHandler.post(new FileResultTask(this, data, 1));
        }
        if (request == 6 && result == Activity.RESULT_OK) {
            String folder = TerminalUtil.folderFromUri(getActivity(), data.getData());
            showToast("Save + log folder changed to: " + TerminalUtil.displayFolder(getActivity(), folder));
        }
    }

    /**
     * Shows upload progress. The secondary bar marks the block in flight, one ahead of progress
     * and capped at max, so progress 4 of 10 shows a secondary of 5. max 0 resets both bars.
     */
    public final void updateProgress(int progress, int max, String text) {
        progressLabel.setText(text);
        if (max == 0) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            return;
        }
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(Math.min(progress + 1, max));
    }

    /**
     * Loads preferences, starts listening for changes, then runs TerminalTask 3. If the service
     * holds more than 200 queued entries, a busy indicator appears first and the task is posted
     * 100 ms later, giving the indicator a chance to draw. The indicator is a progress bar on API
     * 24 and up, else a label with a dimmed output.
     */
    public final void startTerminal() {
        Log.d("TerminalFragment", "onStart");
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_serial_terminal);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        onSharedPreferenceChanged(sharedPreferences, null);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        TerminalTask connectRunnable = new TerminalTask(this, 3);
        if (service == null || (service.queuedCount <= 200)) {
            connectRunnable.run();
            return;
        }

        if (Build.VERSION.SDK_INT >= 24) {
            busyBar.setVisibility(View.VISIBLE);
        } else {
            statusLabel.setVisibility(View.VISIBLE);
            outputView.setAlpha(0.5f);
        }

        uiHandler.postDelayed(connectRunnable, 100);
    }

    /**
     * Renders received chunks into the output and feeds an active upload. Each chunk is split at
     * newlineCode into segments, and each segment is converted by displayMode; every new line
     * first gets '\n' and an optional timestamp. Text collects in str, which is pendingText while
     * buffering, and is written once by flushOutput at the end.
     */
    public final void appendReceived(ArrayDeque timestamps, ArrayDeque datas) {
        SpannableStringBuilder str = pendingText != null ? pendingText : new SpannableStringBuilder();
        Iterator timeIterator = timestamps.iterator();
        Iterator dataIterator = datas.iterator();
        // Received data breaks off any sent character being joined.
        decodeState.pendingSent = null;
        // firstIteration marks the first chunk: for it, edits to earlier text go to the view
        // itself; for later chunks they go to str.
        boolean firstIteration = true;

        while (timeIterator.hasNext()) {
            Date msgTime = (Date) timeIterator.next();
            byte[] byteBuffer = (byte[]) dataIterator.next();
            int len = 0;
            int firstMessageByteIndex = -1;

            // len is the segment start, and -1 ends the loop. firstMessageByteIndex is this
            // segment's newline position, or -1 when the chunk has no newline left.
            while (len >= 0) {
                // find the next newline byte in byteBuffer
                if (newlineCode != -128) {
                    int cur = len;
                    while (true) {
                        if (cur >= byteBuffer.length) {
                            firstMessageByteIndex = -1;
                            break;
                        } else if (newlineCode == byteBuffer[cur]) {
                            firstMessageByteIndex = cur;
                            break;
                        } else {
                            cur++;
                        }
                    }
                }
                // The segment excludes the newline byte. Example: "ab\ncd" with LF gives a first
                // segment at 0 with length 2 and the newline at 2, then a segment at 3 with length
                // 2 and no newline.
                int length = firstMessageByteIndex == -1 ? byteBuffer.length - len : firstMessageByteIndex - len;
                // A new line resets all decode and escape state, since nothing from the previous
                // line is continued.
                if (atLineStart) {
                    str.append('\n');
                    atLineStart = false;
                    decodeState.pendingReceived = null;
                    decodeState.pendingChars = 0;
                    decodeState.lastByte = 0;
                    ansiState.state = 0;
                    if (timestampFormat != null) {
                        appendTimestamp(str, msgTime);
                    }
                    // With STX/ETX framing, a leading STX byte is dropped from text output but
                    // kept in hex mode.
                    if (newlineCode == 3) {
                        if (length > 0 && byteBuffer[len] == 2) {
                            if (displayMode != 1) {
                                len++;
                                length--;
                            }
                        }
                    }
                } else if (newlineCode == -128 && timestampFormat != null) {
                    // Without line splitting, every chunk gets its own timestamp.
                    appendTimestamp(str, msgTime);
                }

                CharSequence result;
                // Hex mode includes the newline byte in the bytes shown.
                if (displayMode == 1) {
                    if (firstMessageByteIndex != -1) {
                        length++;
                    }
                    result = TerminalUtil.toHex(byteBuffer, len, len + length);
                } else {
                    String a = new String(byteBuffer, len, length, charset);
                    result = a;
                    // A nonzero byte count that decodes to no characters still shows one
                    // replacement character.
                    if (length > 0 && a.length() == 0) {
                        a = "\ufffd";
                        result = a;
                    }

                    if (displayMode == 0 && secondNewlineCode == 13) {
                        // a CR that is not followed by LF is shown as ^M
                        if (len == 0 && decodeState.lastByte == 13 && byteBuffer[0] != newlineCode) {
                            SpannableStringBuilder spn = new SpannableStringBuilder("^M");
                            spn.setSpan(new BackgroundColorSpan(-10066330), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The CR was the last character written: in the view for the first
                            // chunk, in str for later ones. It is replaced by a highlighted "^M".
                            if (firstIteration) {
                                Editable editable = outputView.getEditableText();
                                if (editable != null && editable.length() > 0) {
                                    editable.replace(editable.length() - 1, editable.length(), spn);
                                }
                            } else {
                                if (str.length() > 0) {
                                    str.replace(str.length() - 1, str.length(), spn);
                                }
                            }
                        }
                        // Only a chunk whose last segment ends in CR with no LF after it sets
                        // lastByte, so the check can run when the next chunk starts.
                        if (firstMessageByteIndex == -1 && byteBuffer[byteBuffer.length - 1] == 13) {
                            decodeState.lastByte = 13;
                        } else {
                            decodeState.lastByte = 0;
                        }
                    }
                    // join multi-byte characters that were split between two chunks
                    if (a.length() > 0 && newlineCode != -128 && charset.equals(Charset.defaultCharset())) {
                        // Applies only with the default charset and line splitting on. Pending
                        // bytes from the previous chunk are put in front of this segment and
                        // decoded again.
                        if (len == 0 && a.charAt(0) == '\ufffd' && decodeState.pendingReceived != null) {
                            byte[] pending = decodeState.pendingReceived;
                            byte[] tmp = new byte[(pending.length + length)];
                            System.arraycopy(pending, 0, tmp, 0, pending.length);
                            System.arraycopy(byteBuffer, 0, tmp, decodeState.pendingReceived.length, (length));
                            String joined = new String(tmp, charset);
                            // If the joined bytes decode cleanly at the start, the pendingChars
                            // replacement characters shown for the pending bytes are removed, and
                            // the joined text replaces this segment.
                            if (joined.length() > 0 && joined.charAt(0) != '\ufffd') {

                                if (firstIteration) {
                                    Editable editable = outputView.getEditableText();
                                    if (editable != null) {
                                        editable.delete(Math.max(0, editable.length() - decodeState.pendingChars), editable.length());
                                    }
                                } else {
                                    str.delete((Math.max(0, str.length() - decodeState.pendingChars)), str.length());
                                }
                                a = joined;
                                result = a;
                            }
                            // If the chunk still ends inside a character, its incomplete tail is
                            // kept. When the tail is all of tmp, nothing has decoded yet, so one
                            // more shown replacement character is counted; otherwise the count
                            // restarts at 1.
                            if (firstMessageByteIndex == -1 && a.charAt(a.length() - 1) == '\ufffd') {
                                decodeState.pendingReceived = TerminalUtil.incompleteTail(tmp);
                                if (Arrays.equals(tmp, decodeState.pendingReceived)) {
                                    decodeState.pendingChars++;
                                } else {
                                    decodeState.pendingChars = 1;
                                }
                            }
                        } else if (firstMessageByteIndex == -1 && a.charAt(a.length() - 1) == '\ufffd') {
                            // A chunk that ends in a replacement character keeps its tail for the
                            // next chunk; the one replacement character output now is the one to
                            // remove later.
                            decodeState.pendingReceived = TerminalUtil.incompleteTail(byteBuffer);
                            decodeState.pendingChars = (1);
                        }
                    }
                    // Escape handling needs line splitting on; the label lets the hint branch
                    // leave the block early.
                    ansiCheck:
                    if (newlineCode != -128) {
                        if (displayMode == 2) {
                            int escIndex = TextUtils.indexOf(result, '\u001b');
                            int formFeedIndex = TextUtils.indexOf(result, '\f');

                            AnsiState parsed;
                            // Parsing is skipped only when no sequence is open and the segment has
                            // neither ESC nor form feed.
                            if (ansiState.state == 0 && escIndex == -1 && formFeedIndex == -1) {
                                parsed = null;
                            } else {
                                // parsed.state -1 means no screen clear was seen; otherwise it
                                // holds the position in the stripped text just after the inserted
                                // clear text.
                                parsed = new AnsiState();
                                parsed.state = -1;

                                StringBuilder stripped = new StringBuilder(a.length());
                                for (int i2 = 0; i2 < a.length(); i2++) {
                                    char charAt = a.charAt(i2);
                                    int state = ansiState.state;
                                    if (state == 2) {
                                        // ESC [ ... J clears the screen
                                        if (charAt == 'J') {
                                            stripped.append(ansiState.text);
                                            parsed.state = stripped.length();
                                        }
                                        // Characters from ' ' to '?' are sequence parameters; any
                                        // other character ends the sequence and is dropped,
                                        // including the final letter.
                                        if (charAt < ' ' || charAt >= '@') {
                                            ansiState.state = 0;
                                        }
                                    } else if (state == 1) {
                                        // ESC not followed by '[' is kept together with its next
                                        // character.
                                        if (charAt == '[') {
                                            ansiState.state = 2;
                                        } else {
                                            ansiState.state = 0;
                                            stripped.append('\u001b');
                                            stripped.append(charAt);
                                        }
                                    } else if (charAt == '\f') {
                                        // A form feed, like ESC [ ... J, is replaced by
                                        // ansiState.text.
                                        stripped.append(ansiState.text);
                                        parsed.state = stripped.length();
                                    } else if (charAt == '\u001b') {
                                        // The ESC itself is dropped. The state persists, so a
                                        // sequence split across chunks is still stripped.
                                        ansiState.state = 1;
                                    } else {
                                        stripped.append(charAt);
                                    }
                                }
                                parsed.text = stripped.toString();
                            }
                            if (parsed != null) {
                                int clearPos = parsed.state;
                                // With timestamps, a timestamp goes right after the clear text and
                                // the text is appended here directly, so result becomes null to
                                // skip the normal append.
                                if (clearPos != -1 && timestampFormat != null) {
                                    str.append(parsed.text, 0, clearPos);
                                    appendTimestamp(str, msgTime);
                                    str.append(parsed.text, parsed.state, parsed.text.length());
                                    a = null;
                                    result = null;
                                } else {
                                    a = parsed.text;
                                    result = a;
                                }
                            }
                        } else if (!ansiHintShown) {
                            // Outside mode 2 the code only detects ESC '[' to show a one-time
                            // hint. An ESC at the very end of the previous segment left state 1,
                            // so a segment starting with '[' completes the match.
                            if (ansiState.state == 1 && a.length() > 0) {
                                ansiState.state = 0;
                                if (a.charAt(0) == '[') {
                                    ansiHintShown = true;
                                    showHintOnce(getString(R.string.preference_ansi_hint_shown), getString(R.string.ansi_hint));
                                    break ansiCheck;
                                }
                            }

                            int o = TextUtils.indexOf(result, '\u001b');

                            if (o != -1) {
                                // Checks the character after ESC; an ESC as the last character
                                // sets state 1 so the next segment is checked.
                                if (a.length() <= ++o || a.charAt(o) != '[') {
                                    if (a.length() == o) {
                                        ansiState.state = 1;
                                    }
                                } else {
                                    ansiHintShown = true;
                                    showHintOnce(getString(R.string.preference_ansi_hint_shown), getString(R.string.ansi_hint));
                                }
                            }
                        }
                    }

                    // Text mode escapes control characters, treating CR differently when CR+LF is
                    // selected.
                    if (displayMode == 0) {
                        result = TerminalUtil.escapeControls(a, false, secondNewlineCode == 13);
                    }
                }

                if (result != null && result.length() > 0) {
                    // Hex bytes are separated by a space unless the output is at a line start or
                    // already ends in a space.
                    if (displayMode == 1 && (str.length() == 0 || (str.charAt(str.length() - 1) != '\n' && str.charAt(str.length() - 1) != ' '))) {
                        str.append(' ');
                    }
                    str.append(result);
                }
                // A newline at the last byte ends the chunk at a line start; a newline earlier in
                // the chunk continues with the next segment.
                if (firstMessageByteIndex == -1) {
                    atLineStart = false;
                } else if (firstMessageByteIndex != byteBuffer.length - 1) {
                    atLineStart = true;
                    len = firstMessageByteIndex + 1;
                    continue;
                } else {
                    atLineStart = true;
                }
                len = -1;
            }

            // Upload handshake: runs only when an upload has a source and a block size and is
            // waiting for a reply. The chunk's bytes are scanned up to the first byte that decides
            // something.
            if (uploadState != null) {
                ArrayList<byte[]> dataToSend = uploadState.blocks;
                Handler uploadHandler = uploadState.handler;
                UploadTracker tracker = uploadState.tracker;
                int bytesPerPacket = uploadState.blockSize;
                if (uploadState.source != null && bytesPerPacket != 0 && uploadState.waitingForReply) {
                    for (byte responseByte : byteBuffer) {
                        // Before the first block, protocol 2 waits for NAK, and protocols 3 and 4
                        // wait for 'C'.
                        if (uploadState.awaitingStart) {
                            if (responseByte == 21 && tracker.protocol == 2) { //NAK
                                uploadState.waitingForReply = false;
                                break;
                            }
                            if (responseByte == 67 && (tracker.protocol == 3 || tracker.protocol == 4)) { //'C'
                                uploadState.waitingForReply = false;
                                break;
                            }
                        } else if (responseByte == 6) { //ACK
                            // ACK moves on to the next block and resets the retry count.
                            uploadState.blockIndex++;
                            uploadState.retryCount = 0;
                            uploadState.waitingForReply = false;
                            break;
                        } else if (responseByte == 21) { //NAK
                            // NAK resends the same block up to two more times; the third NAK posts
                            // UploadTask mode 0, and the state keeps waiting.
                            uploadState.retryCount++;
                            if (uploadState.retryCount < 3) {
                                uploadState.waitingForReply = false;
                            } else {
                                uploadHandler.post(new UploadTask(uploadState, 0));
                            }
                            break;
                        }
                    }
                    if (!uploadState.waitingForReply) {
                        uploadState.awaitingStart = false;
                        // blockIndex past the last block posts mode 1, exactly at the end mode 2,
                        // and otherwise mode 3, after which the next block is built and sent.
                        if (uploadState.blockIndex > dataToSend.size()) {
                            uploadHandler.post(new UploadTask(uploadState, 1));
                        } else if (uploadState.blockIndex == dataToSend.size()) {
                            uploadHandler.post(new UploadTask(uploadState, 2));
                        } else {
                            uploadHandler.post(new UploadTask(uploadState, 3));
                            byte[] bytesToSend;
                            if (tracker.protocol == 2) {
                                // block with 8-bit checksum
                                bytesToSend = new byte[(bytesPerPacket + 4)];
                                // Block layout: start byte, block number, its one's complement,
                                // data, then an 8-bit sum. Summing signed bytes gives the same low
                                // 8 bits as summing unsigned ones.
                                int checksum = 0;
                                for (int i2 = 0; i2 < bytesPerPacket; i2++) {
                                    byte data = ((byte[]) dataToSend.get(uploadState.blockIndex))[i2];
                                    bytesToSend[i2 + 3] = data;
                                    checksum += data;
                                }
                                bytesToSend[0] = 1; //SOH
                                // Block numbers start at 1 and wrap at 256. Index 0 gives 1 and
                                // 254, because the addition binds before ^.
                                bytesToSend[1] = (byte) (uploadState.blockIndex + 1);
                                bytesToSend[2] = (byte) (uploadState.blockIndex + 1 ^ 255);
                                bytesToSend[bytesPerPacket + 3] = (byte) checksum;
                            } else if (tracker.protocol == 3 || tracker.protocol == 4) {
                                // block with CRC-16
                                bytesToSend = new byte[(bytesPerPacket + 5)];
                                // CRC-16 is computed bit by bit, most significant bit first.
                                // Whenever a shift takes the value to 65536 or above, XOR with
                                // 69665 clears bit 16 and folds in the rest, so crc stays below
                                // 65536. It is stored high byte first after the data.
                                int crc = 0;
                                for (int i3 = 0; i3 < bytesPerPacket; i3++) {
                                    byte data = ((byte[]) dataToSend.get(uploadState.blockIndex))[i3];
                                    bytesToSend[i3 + 3] = data;
                                    crc ^= (data & 255) << 8;
                                    int j = 0;
                                    while (j < 8) {
                                        crc <<= 1;
                                        if (crc >= 65536) {
                                            crc ^= 69665;
                                        }
                                        j++;
                                    }
                                }
                                // Protocol 3 starts blocks with 1, protocol 4 with 2.
                                bytesToSend[0] = (tracker.protocol == 3 ? (byte) 1 : 2); //SOH or STX
                                bytesToSend[1] = (byte) (uploadState.blockIndex + 1);
                                bytesToSend[2] = (byte) (uploadState.blockIndex + 1 ^ 255);
                                bytesToSend[bytesPerPacket + 3] = (byte) (crc >> 8);
                                bytesToSend[bytesPerPacket + 4] = (byte) (crc & 255);
                            } else {
                                bytesToSend = null;
                            }
                            // An unknown protocol posts a null block. Either way, the state then
                            // waits for the reply.
                            uploadHandler.post(new UploadSendTask(uploadState, 3, bytesToSend));
                            uploadState.waitingForReply = true;
                        }
                    }
                }

            }


            // Later chunks edit str instead of the view.
            firstIteration = false;
        }
        // Everything for the batch is written in one flush.
        flushOutput(str);
    }

    /**
     * Echoes one sent packet. lineStart means the first byte of a line: it gets a timestamp and no
     * leading hex space. lineEnd means the last byte of a line: the next output starts a new line.
     * framing marks a framing or newline byte, which is shown only in hex mode.
     */
    public final void appendSent(Date date, byte[] val, boolean lineStart, boolean lineEnd, boolean framing) {
        SpannableStringBuilder str = pendingText != null ? pendingText : new SpannableStringBuilder();
        // A pending line break is emitted before the first echoed byte.
        if (atLineStart) {
            str.append('\n');
            atLineStart = false;
        }
        if (lineStart && timestampFormat != null) {
            appendTimestamp(str, date);
        }
        CharSequence buf = null;
        if (displayMode == 1) {
            StringBuilder sb = new StringBuilder(3);
            TerminalUtil.appendHex(sb, val, 0, val.length);
            // In hex mode a space separates bytes within a line; the first byte of a line gets
            // none.
            if (!lineStart) {
                sb.insert(0, ' ');
            }
            buf = sb.toString();
        } else if (!framing) {
            String a = new String(val, charset);
            buf = a;
            // With the default charset, a byte that decodes to a replacement character is held in
            // pendingSent, and the next one is joined to it. Packets here come from the per-byte
            // queue and hold one byte each, so only val[0] is appended.
            if (charset.equals(Charset.defaultCharset()) && a.length() > 0 && a.charAt(0) == '\ufffd') {
                if (decodeState.pendingSent == null) {
                    decodeState.pendingSent = val;
                } else {
                    int cppos = decodeState.pendingSent.length;
                    byte[] tmp = new byte[(cppos + 1)];
                    System.arraycopy(decodeState.pendingSent, 0, tmp, 0, decodeState.pendingSent.length);
                    System.arraycopy(val, 0, tmp, decodeState.pendingSent.length, (1));
                    decodeState.pendingSent = TerminalUtil.incompleteTail(tmp);
                    // A null tail means the joined bytes form a complete character: the cppos
                    // replacement characters already shown, one per pending byte, are deleted and
                    // the decoded character is shown. Otherwise this byte's own replacement
                    // character is shown and pendingSent keeps growing.
                    if (decodeState.pendingSent == null) {
                        Editable editable = outputView.getEditableText();
                        if (editable != null) {
                            editable.delete(Math.max(0, editable.length() - cppos), editable.length());
                        }
                        a = new String(tmp, charset);
                        buf = a;
                    }
                }
            }
            if (a.length() == 0) {
                a = "\ufffd";
                buf = a;
            }

            if (displayMode == 0) {
                buf = TerminalUtil.escapeControls(a, false, false);
            } else if (charset != Charset.defaultCharset()) {
                // With a non-default charset, U+001A in the decoded text is replaced by the
                // replacement character.
                buf = a.replace('\u001a', '\ufffd');
            }

        } else {
            // Framing bytes are not shown in text modes, and they end any pending join.
            decodeState.pendingSent = null;
        }
        if (buf != null) {
            int leadingGraphicsLength = str.length();
            str.append(buf);
            // Sent data gets its own color, the same one appendSentEcho uses.
            str.setSpan(new ForegroundColorSpan(-8205569), leadingGraphicsLength, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        flushOutput(str);
        // A line end starts a new line only when an ending is configured.
        if (lineEnd && newlineBytes != null) {
            atLineStart = true;
        }
    }

    /**
     * Echoes a whole sent line at once, with a timestamp when enabled. In hex mode the bytes
     * include the line ending; in text modes they do not. newlineAdded moves the next output to a
     * new line when an ending is configured.
     */
    public final void appendSentEcho(Date date, byte[] val, boolean newlineAdded) {

        SpannableStringBuilder spannableStringBuilder = pendingText != null ? pendingText : new SpannableStringBuilder();
        if (atLineStart) {
            spannableStringBuilder.append('\n');
            atLineStart = false;
        }
        if (timestampFormat != null) {
            appendTimestamp(spannableStringBuilder, date);
        }
        CharSequence encodedData = null;

        if (displayMode == 1) {
            encodedData = TerminalUtil.toHex(val, 0, val.length);

        } else {
            String str = new String(val, charset);
            encodedData = str;
            if (displayMode == 0) {
                encodedData = TerminalUtil.escapeControls(str, false, false);
            } else if (charset != Charset.defaultCharset()) {
                encodedData = str.replace('\u001a', '\ufffd');
            }
        }
        // Empty text adds no span; the flush and the line state still apply.
        if (encodedData.length() > 0) {
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(encodedData);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(-8205569), length, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        flushOutput(spannableStringBuilder);
        if (newlineAdded && newlineBytes != null) {
            atLineStart = true;
        }
    }

    /**
     * Shows a status line with exception detail chosen by type: none for SerialIoException, the
     * cause message for LoggingException, the message for I/O, argument and unsupported-operation
     * errors, and class name plus message otherwise. The text is HTML and is parsed with fromHtml.
     */
    public final void appendStatus(Date date, String str, Exception e) {
        String statusText;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (e == null || (e instanceof SerialIoException)) {
            statusText = str;
        } else if (e instanceof LoggingException) {
            statusText = str + ": " + e.getCause().getMessage();
        } else if ((e instanceof IOException) || (e instanceof IllegalArgumentException) || (e instanceof UnsupportedOperationException)) {
            statusText = str + ": " + e.getMessage();
        } else {
            statusText = str + ": " + e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        // Set before the branch so whatever follows a status starts on a new line, whether the
        // status went to a toast or to the output.
        atLineStart = true;
        // With status output turned off, the status appears only as a toast.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_status_to_output_key), getResources().getBoolean(R.bool.pref_status_to_output_default))) {
            showToast(TerminalUtil.fromHtml(statusText).toString());
            return;
        }
        SpannableStringBuilder spannableStringBuilder = pendingText != null ? pendingText : new SpannableStringBuilder();
        if (atLineStart) {
            spannableStringBuilder.append('\n');
            atLineStart = false;
        }
        if (timestampFormat != null) {
            appendTimestamp(spannableStringBuilder, date);
        }

        int messagestartlength = spannableStringBuilder.length();
        // Double spaces become "&nbsp; " because fromHtml collapses runs of whitespace.
        spannableStringBuilder.append(TerminalUtil.fromHtml(statusText.replace("  ", "&nbsp; ")));


        if (e != null) {
            // Stack traces are shown only with logLevel 2 or more; spaces become non-breaking so
            // the indentation survives.
            if (logLevel >= 2) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();

                spannableStringBuilder.append('\n');

                String traceHtml = sw.toString()
                        .replace(' ', '\u00A0') // keep indentation with non-breaking spaces
                        .replace("\t", "\u00A0\u00A0");
                spannableStringBuilder.append(traceHtml);


            }
        }
        // The whole message, including any trace, gets the status color.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(-9384), messagestartlength, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        flushOutput(spannableStringBuilder);
        // Escape parsing restarts after a status line.
        atLineStart = true;
        ansiState.state = 0;
    }

    /**
     * Writes msg to the output view and trims the view to maxLength; when msg is pendingText it
     * only trims pendingText. A null msg only clears the selection and posts a pending scroll.
     */
    public final void flushOutput(SpannableStringBuilder msg) {


        // maxLength 0 means unlimited
        boolean trimmed = false;
        if ((msg == null) || (msg != pendingText)) {
            // With clearSelection on, any selection is removed before new text is added.
            if (clearSelection && outputView.getSelectionEnd() != -1 && outputView.getText() instanceof Spannable) {
                Selection.removeSelection((Spannable) outputView.getText());
            }

            if (msg != null) {
                try {
                    // A message that by itself reaches maxLength clears the view before it is
                    // appended.
                    if (maxLength != 0 && msg.length() >= maxLength) {
                        trimmed = true;
                        outputView.setText("");
                    }

                    outputView.append(msg);
                    // Trimming waits until the text reaches maxLength plus trimChunk, then cuts
                    // the oldest characters back to maxLength. Example: maxLength 10000 and
                    // trimChunk 1024 at length 11030 deletes 1030 characters.
                    if (maxLength != 0 && outputView.length() >= maxLength + trimChunk) {
                        trimmed = true;

                        outputView.getEditableText().delete(0, outputView.length() - maxLength);
                    }

                    if (trimmed) {
                        if (!scrollHintShown) {
                            scrollHintShown = true;
                            showHintOnce(getString(R.string.preference_scroll_hint_shown), getString(R.string.scroll_hint));
                        }
                        // After a trim, restoring cleared text is turned off.
                        if (clearedText != null) {
                            clearedText = null;
                            restoreMenuItem.setEnabled(false);
                        }
                    }

                } catch (IndexOutOfBoundsException e) {
                    // If appending fails with an index error, the selection is cleared.
                    if (clearSelection && (outputView.getText() instanceof Spannable)) {
                        Selection.removeSelection((Spannable) outputView.getText());
                    }
                }

            }
            // One scroll task per pending request; clearing the flag keeps later flushes from
            // posting more.
            if (scrollPending) {
                uiHandler.post(
                        new TerminalTask(this, 6));
                scrollPending = false;
            }
            return;
        } else {
            // While buffering, the same batched trim applies to pendingText.
            if (maxLength != 0 && msg.length() >= maxLength + trimChunk) {
                msg.delete(0, msg.length() - maxLength);
            }

            return;
        }
    }

    /**
     * Posted on uiHandler whenever the next queued packet is due; onDisconnected, endUpload and
     * stopping a toggle macro remove it.
     */
    public TerminalTask retryRunnable;
    /**
     * Sent inputs and macros, shown by the history menu item; enabled only while connected.
     */
    public SendHistory sendHistory;

    /**
     * Queues one packet and starts sending if the queue was idle. A given button tags the packet
     * and is disabled, or its toggle group marked busy, until enableButtons runs. repeat 0 sends
     * once, n above 0 sends n times, and -1 repeats without end.
     */
    public final boolean sendBytes(View button, byte[] bytesToSend, boolean addLineEnding, boolean localEcho, int delay, int repeat) {
        // Empty data is allowed only when it will carry a line ending.
        if (bytesToSend.length == 0 && (!addLineEnding || newlineBytes == null)) {
            showToast("No value");
            return false;
        }
        boolean wasEmpty = sendQueue.isEmpty();
        long sinceLastWrite = System.currentTimeMillis() - lastWriteTime;
        // Flags: 4 for the line ending, 1 for local echo.
        SendPacket packet = new SendPacket(bytesToSend, delay, (addLineEnding ? 4 : 0) | (localEcho ? 1 : 0));
        packet.repeat = repeat;
        if (button != null) {
            // remember which button sent the packet
            Object tag = button.getTag();
            packet.tag = tag;
            if (button instanceof ToggleButton) {
                updateButtonsFor(tag);
            } else {
                disable(button);
            }
        }
        sendQueue.add(packet);
        // With other packets queued, this one waits its turn. Otherwise the wait is delay minus
        // the time since the last write: delay 100 with a write 30 ms ago waits 70 ms, and zero or
        // less sends now.
        if (wasEmpty) {
            long wait = ((long) delay) - sinceLastWrite;
            if (wait <= 0) {
                return sendNext();
            }
            uiHandler.postDelayed(retryRunnable, wait);
        }
        return true;
    }

    /**
     * Sends the head of the queue, then schedules the next packet after its delay or, on an empty
     * queue, notifies the upload or re-enables the buttons. Returns whether the write went out.
     */
    public final boolean sendNext() {
        SendPacket packet = sendQueue.peek();
        if (packet == null) {
            return false;
        }
        boolean sent = false;
        // Set before sending, so later delays count from this call.
        lastWriteTime = System.currentTimeMillis();

        // Packets with flag 2 are single bytes from the per-byte split or retry remainders; they
        // go out unchanged through sendPacket.
        if ((packet.flags & 2) != 0) {
            sent = sendPacket(sendQueue.remove());
        } else {
            boolean addLineEnding = (packet.flags & 4) != 0;
            boolean localEcho = (packet.flags & 1) != 0;
            byte[] bytesToSend = packet.data;
            int repeat = packet.repeat;
            // Repeat countdown: 2 sends twice (2 to 1, kept; 1 to 0, removed), 0 and 1 send once,
            // and -1 is never changed or removed.
            if (repeat > 0) {
                packet.repeat = repeat - 1;
            }
            if (packet.repeat == 0) {
                sendQueue.remove();
            }

            if (lineDelay == 0) { // no delay between characters, send the whole packet
                // Needs an active connection; otherwise sent stays false and the queue is cleared
                // below.
                if (connectionState == 3 && service != null) {
                    decodeState.pendingSent = null;
                    decodeState.pendingReceived = null;
                    decodeState.pendingChars = 0;
                    decodeState.lastByte = 0;
                    byte[] withEnding = null;
                    if (addLineEnding && newlineBytes != null) {
                        // STX/ETX wraps the line in a leading STX and a trailing ETX; other
                        // endings are appended. Example: "AB" with CR+LF becomes A, B, 13, 10.
                        if (newlineBytes == ETX_BYTE) {
                            withEnding = new byte[(bytesToSend.length + 2)];
                            System.arraycopy(STX_BYTE, 0, withEnding, 0, 1);
                            System.arraycopy(bytesToSend, 0, withEnding, 1, bytesToSend.length);
                            System.arraycopy(ETX_BYTE, 0, withEnding, bytesToSend.length + 1, 1);
                        } else {
                            withEnding = new byte[(bytesToSend.length + newlineBytes.length)];
                            System.arraycopy(bytesToSend, 0, withEnding, 0, bytesToSend.length);
                            System.arraycopy(newlineBytes, 0, withEnding, bytesToSend.length, newlineBytes.length);
                        }
                    }

                    byte[] line;
                    if (withEnding == null) {
                        line = bytesToSend;

                    } else {
                        line = withEnding;
                    }
                    Date date = new Date();
                    // In hex mode the echo includes the ending bytes; in text modes it shows only
                    // the payload.
                    if (localEcho) {
                        if (service.listener != null) {
                            appendSentEcho(date, displayMode == 1 ? line : bytesToSend, addLineEnding);
                        } else {
                            service.queueSent(date, displayMode == 1 ? line : bytesToSend, addLineEnding ? 4 : 0);
                        }
                    }
                    try {
                        service.write(date, line);
                        sent = true;
                    } catch (InterruptedIOException e) {
                        Log.d("TerminalFragment", "retry line: " + e.getMessage());
                        // A partial write requeues the rest at the front with delay 0 and flags 0:
                        // no echo and no added ending, since the ending already sits in the bytes.
                        byte[] retryBytes = new byte[(line.length - e.bytesTransferred)];
                        System.arraycopy(line, e.bytesTransferred, retryBytes, 0, retryBytes.length);
                        sendQueue.addFirst(new SendPacket(retryBytes, 0, 0));
                        sent = true;
                    } catch (Exception e) {
                        // Other errors count as a lost connection.
                        if (service.listener != null) {
                            onDisconnected(new Date(), "Connection lost", new SerialIoException(e));
                        } else {
                            service.onError(new Date(), new SerialIoException(e));
                        }
                    }
                } else {
                    showToast("Serial device not connected");
                }

            } else {

                // with a delay between characters every byte is queued as its own packet
                ArrayDeque<SendPacket> lineQueue = new ArrayDeque<>(bytesToSend.length + 2);
                // With lineDelay set, the line is split into one-byte packets, each delayed by
                // lineDelay and flagged 2 plus the echo flag. Framing bytes get flag 32, the first
                // packet gets flag 8 and delay 0, and the last gets flag 16.
                int flags = localEcho ? 1 : 0;


                // STX goes before the data only for the STX/ETX ending.
                if (addLineEnding && newlineBytes == ETX_BYTE) {
                    lineQueue.add(new SendPacket(STX_BYTE, lineDelay, flags + 2 + 32));
                }

                for (byte valByte : bytesToSend) {
                    lineQueue.add(new SendPacket(new byte[]{valByte}, lineDelay, flags + 2));
                }
                if (addLineEnding && newlineBytes != null) {
                    // CR+LF is split into two packets so each byte gets the pause.
                    if (newlineBytes == CR_LF_ENDING) {
                        lineQueue.add(new SendPacket(CR_ENDING, lineDelay, flags + 2 + 32));
                        lineQueue.add(new SendPacket(LF_ENDING, lineDelay, flags + 2 + 32));
                    } else {
                        lineQueue.add(new SendPacket(newlineBytes, lineDelay, flags + 2 + 32));
                    }
                }
                lineQueue.getFirst().delay = 0;
                lineQueue.getFirst().flags |= 8;
                lineQueue.getLast().flags |= 16;

                // Pushing in reverse with addFirst keeps the bytes in order at the front, ahead of
                // a repeating original that stays queued. Example: "AB" with CR+LF and 50 ms gives
                // A (0 ms), then B, CR and LF at 50 ms each.
                Iterator<SendPacket> it = lineQueue.descendingIterator();
                while (it.hasNext()) {
                    sendQueue.addFirst(it.next());
                }
                // The first byte goes out now; the remaining byte packets are scheduled below by
                // their delays.
                sent = sendPacket(sendQueue.remove());
            }
        }
        // A failed send drops all queued packets, so nothing more is written after a lost
        // connection.
        if (!sent) {
            sendQueue.clear();
        }

        SendPacket next = sendQueue.peek();
        if (next == null) {
            // With an upload running, the upload is told the queue is empty; otherwise the buttons
            // are enabled.
            if (uploadState != null) {
                uploadState.onQueueEmpty();
            } else {
                enableButtons();
            }
        } else {
            uiHandler.postDelayed(retryRunnable, next.delay);
        }


        return sent;
    }
}
