// Stand-in for Play services basement's post-connect task: finishes connecting on the client's handler.
package unnamed;

import com.google.android.gms.common.internal.BaseGmsClient;

public final class ServiceHandlerTask implements Runnable {
    private final BaseGmsClient client;
    private final int status;

    public ServiceHandlerTask(BaseGmsClient client, int status) {
        this.client = client;
        this.status = status;
    }

    @Override
    public void run() {
        synchronized (client.serviceBrokerLock) {
            client.connected = status == 0 && client.serviceBroker != null;
        }
    }
}
