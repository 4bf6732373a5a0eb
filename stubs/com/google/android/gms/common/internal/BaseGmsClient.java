// Stand-in for Play services basement's BaseGmsClient: keeps the service broker under a lock and takes connect and disconnect messages on its handler.
package com.google.android.gms.common.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.GmsServiceBrokerProxy;
import unnamed.ServiceHandlerTask;

public class BaseGmsClient {
    public final Object serviceBrokerLock = new Object();
    public GmsServiceBrokerProxy serviceBroker;
    public final Handler handler;
    /** Id of the current binding; messages for another id are dropped. */
    public int clientId;
    public boolean connected;
    /** Cause of the last disconnect: 1 the service went away, 2 the binding gave no binder. */
    public int disconnectCause;

    public BaseGmsClient(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 != clientId) return;
                if (msg.what == 7) {
                    ((ServiceHandlerTask) msg.obj).run();
                } else if (msg.what == 6) {
                    connected = false;
                    disconnectCause = msg.arg2;
                }
            }
        };
    }

    public static void reportNullBinding(BaseGmsClient client) {
        client.handler.sendMessage(client.handler.obtainMessage(6, client.clientId, 2));
    }
}
