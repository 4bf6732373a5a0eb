/*
 * Holds socket events until a listener can take them. Socket events may come from any thread, so
 * each is posted to the main-thread handler. There handle either delivers it at once to the
 * attached listener or queues it, trimmed to bufferLimit. attach drains the queue through deliver,
 * merging runs of data or sent echoes into batches, and detach makes later events queue again.
 * disconnect drops the socket, so later writes throw.
 */
package de.kai_morich.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Iterator;

import unnamed.LogWriter;
import unnamed.LoggingException;
import unnamed.SerialBinder;
import unnamed.SerialListener2;
import unnamed.SerialSocket;

/**
 * Holds the serial link while the terminal comes and goes. It is the socket's listener: events are
 * handed on, on the main thread, to the attached listener, and while none is attached they are
 * queued and replayed on attach. Received data, and sent data when echoSent, go to the log writer.
 */
public class SerialService extends Service implements SerialListener2 {
    /**
     * Event kinds; DATA and SENT are the two below 2 and carry byte arrays, and the code tests
     * kind <= SENT for exactly those.
     */
    private static final int DATA = 0, SENT = 1, ERROR = 2, CONNECT_FAILED = 3, CONNECT_STATE = 4, INFO = 5;
    public SerialListener2 listener;
    public SerialSocket socket;
    /** 1: idle, 2: connecting. */
    public int state = 1;
    public LogWriter logWriter;
    /** Bytes of queued data kept at most, 0 for no limit; older data is dropped first. */
    public int bufferLimit = Integer.MAX_VALUE;
    /**
     * Number of queued entries of every kind, set after each queueing and reset by attach.
     */
    public int queuedCount;
    /**
     * Bytes of queued DATA and SENT payloads only; errors, states and info add nothing here.
     */
    private int queuedBytes;
    /** Entries: kind, Date, payload, flags. */
    private final ArrayDeque<Object[]> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return new SerialBinder(this);
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    public void attach(SerialListener2 listener) {
        this.listener = listener;
        // Example: a queue of DATA, DATA, INFO, SENT is delivered as onDataBatch with two items,
        // then onInfo, then onDataBatchWithFlags with one item. Only runs of the same data kind
        // merge; every other kind goes alone.
        while (!queue.isEmpty()) {
            int kind = (Integer) queue.peek()[0];
            ArrayDeque dates = new ArrayDeque(), datas = new ArrayDeque(), flags = new ArrayDeque();
            do {
                Object[] e = queue.poll();
                dates.add(e[1]);
                datas.add(e[2]);
                if (kind == SENT) {
                    // Flags are kept only for SENT, since deliver passes them on only in
                    // onDataBatchWithFlags.
                    flags.add(e[3]);
                }
            } while (kind <= SENT && !queue.isEmpty() && (Integer) queue.peek()[0] == kind);
            deliver(listener, kind, dates, datas, flags);
        }
        queuedCount = 0;
        queuedBytes = 0;
    }

    public void detach() {
        listener = null;
    }

    public void setLogWriter(LogWriter logWriter) {
        this.logWriter = logWriter;
    }

    public void disconnect() {
        // Back to idle; with the socket gone, write throws until a new socket is set.
        state = 1;
        if (socket != null) {
            socket.disconnect();
            socket = null;
        }
    }

    /** Writes to the link, and to the log when echoSent; throws when there is no link or it fails. */
    public void write(Date date, byte[] data) throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        socket.write(data);
        // The echo is logged only after the socket write returned, so a failed write is never
        // logged.
        if (logWriter != null && logWriter.echoSent) {
            log(date, data);
        }
    }

    /** Keeps the echo of sent data for the listener that attaches next. */
    public void queueSent(Date date, byte[] data, int flags) {
        // Unlike socket events this is not posted, so handle runs on the caller's thread.
        handle(SENT, date, data, flags);
    }

    @Override
    public void onDataReceived(Date date, byte[] data) {
        handler.post(() -> {
            log(date, data);
            handle(DATA, date, data, 0);
        });
    }

    @Override
    public void onError(Date date, Exception exc) {
        handler.post(() -> handle(ERROR, date, exc, 0));
    }

    @Override
    public void onConnectFailed(Date date, Exception exc) {
        handler.post(() -> handle(CONNECT_FAILED, date, exc, 0));
    }

    @Override
    public void onConnectState(Date date, boolean connect) {
        handler.post(() -> handle(CONNECT_STATE, date, connect, 0));
    }

    @Override
    public void onInfo(Date date, String message) {
        handler.post(() -> handle(INFO, date, message, 0));
    }

    @Override
    public void onDataBatch(ArrayDeque dates, ArrayDeque datas) {
        Iterator data = datas.iterator();
        for (Object date : dates) {
            // Each chunk is posted on its own, so it is logged and then delivered or queued
            // singly; the iterator expects datas to hold a payload for every date.
            onDataReceived((Date) date, (byte[]) data.next());
        }
    }

    @Override
    public void onDataBatchWithFlags(ArrayDeque dates, ArrayDeque datas, ArrayDeque flags) {
        Iterator data = datas.iterator(), flag = flags.iterator();
        for (Object date : dates) {
            byte[] bytes = (byte[]) data.next();
            int packetFlags = (Integer) flag.next();
            handler.post(() -> handle(SENT, (Date) date, bytes, packetFlags));
        }
    }

    private void log(Date date, byte[] data) {
        // A local copy, so a setLogWriter during the call cannot swap the writer between the check
        // and the write.
        LogWriter writer = logWriter;
        if (writer != null && writer.enabled) {
            try {
                writer.write(date, data);
            } catch (IOException e) {
                // Logging is switched off before reporting, so one failing writer yields a single
                // LoggingException error rather than one per chunk.
                writer.enabled = false;
                handle(ERROR, new Date(), new LoggingException(e), 0);
            }
        }
    }

    /** On the main thread: hands an event to the listener, or queues it. */
    private void handle(int kind, Date date, Object payload, int flags) {
        SerialListener2 l = listener;
        if (l != null) {
            ArrayDeque dates = new ArrayDeque(), datas = new ArrayDeque(), flagList = new ArrayDeque();
            dates.add(date);
            datas.add(payload);
            flagList.add(flags);
            deliver(l, kind, dates, datas, flagList);
            return;
        }
        queue.add(new Object[]{kind, date, payload, flags});
        if (kind <= SENT) {
            queuedBytes += ((byte[]) payload).length;
        }
        // Drops the oldest data and sent entries, skipping other kinds, until the bytes fit.
        // Example: a limit of 100 with 60 and then 50 bytes queued makes 110, so the 60-byte entry
        // goes and 50 remain. A limit of 0 or less skips the loop.
        for (Iterator<Object[]> it = queue.iterator(); bufferLimit > 0 && queuedBytes > bufferLimit && it.hasNext(); ) {
            Object[] e = it.next();
            if ((Integer) e[0] <= SENT) {
                queuedBytes -= ((byte[]) e[2]).length;
                it.remove();
            }
        }
        queuedCount = queue.size();
    }

    private static void deliver(SerialListener2 l, int kind, ArrayDeque dates, ArrayDeque datas, ArrayDeque flags) {
        Date date = (Date) dates.peek();
        Object payload = datas.peek();
        switch (kind) {
            case DATA:
                // A single chunk goes to onDataReceived; a merged run from attach goes to
                // onDataBatch.
                if (dates.size() == 1) {
                    l.onDataReceived(date, (byte[]) payload);
                } else {
                    l.onDataBatch(dates, datas);
                }
                break;
            case SENT:
                // Sent echoes always go as a batch, even of one, since only the batch call carries
                // flags.
                l.onDataBatchWithFlags(dates, datas, flags);
                break;
            case ERROR:
                l.onError(date, (Exception) payload);
                break;
            case CONNECT_FAILED:
                l.onConnectFailed(date, (Exception) payload);
                break;
            case CONNECT_STATE:
                l.onConnectState(date, (Boolean) payload);
                break;
            default:
                l.onInfo(date, (String) payload);
        }
    }
}
