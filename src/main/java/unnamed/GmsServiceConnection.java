package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Stores the broker binder on the client under its serviceBrokerLock and reports connect and
 * disconnect to the client's handler.
 */
public final class GmsServiceConnection implements ServiceConnection {
    public final BaseGmsClient client;
    public final int clientId;

    public GmsServiceConnection(BaseGmsClient client, int clientId) {
        this.client = client;
        this.clientId = clientId;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A null binder leaves serviceBroker unset and hands off to BaseGmsClient.reportNullBinding.
        if (service == null) {
            BaseGmsClient.reportNullBinding(this.client);
            return;
        }

        synchronized (this.client.serviceBrokerLock) {
            BaseGmsClient baseClient = this.client;
            // A binder in the same process returns the local object itself; a remote binder is
            // wrapped in a new proxy.
            IInterface iInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            if (iInterface != null && iInterface instanceof GmsServiceBrokerProxy) {
                baseClient.serviceBroker = (GmsServiceBrokerProxy) iInterface;
            } else {
                baseClient.serviceBroker = new GmsServiceBrokerProxy(service);
            }
        }

        BaseGmsClient baseClient = this.client;
        int bindToServiceTaskId = this.clientId;
        ServiceHandlerTask callbackTask = new ServiceHandlerTask(baseClient, 0);
        Handler mainHandler = baseClient.handler;
        // Posted after the lock is released, with clientId as arg1, so the callback runs on the
        // handler's thread.
        mainHandler.sendMessage(mainHandler.obtainMessage(7, bindToServiceTaskId, -1, callbackTask));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        BaseGmsClient baseClient;
        synchronized (this.client.serviceBrokerLock) {
            baseClient = this.client;
            baseClient.serviceBroker = null;
        }

        int connectionCallbackTaskId = this.clientId;
        Handler mainHandler = baseClient.handler;
        // serviceBroker is cleared before the message is posted, so the handler never sees a stale
        // broker.
        mainHandler.sendMessage(mainHandler.obtainMessage(6, connectionCallbackTaskId, 1));
    }
}
