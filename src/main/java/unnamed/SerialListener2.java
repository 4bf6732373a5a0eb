package unnamed;

import java.util.ArrayDeque;
import java.util.Date;

/**
 * Callbacks of a serial link. The sockets call them on their own threads; SerialService is their
 * listener and hands them on to the terminal. The deques of a batch are parallel: Date, byte[] and
 * Integer flags.
 */
public interface SerialListener2 {
    void onConnectFailed(Date date, Exception exc);

    void onDataBatchWithFlags(ArrayDeque dates, ArrayDeque datas, ArrayDeque flags);

    void onInfo(Date date, String message);

    void onError(Date date, Exception exc);

    void onConnectState(Date date, boolean connect);

    void onDataReceived(Date date, byte[] data);

    void onDataBatch(ArrayDeque dates, ArrayDeque datas);
}
