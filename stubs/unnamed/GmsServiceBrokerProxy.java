// Stand-in for Play services basement's IGmsServiceBroker proxy: a BaseRemoteProxy for the broker's descriptor.
package unnamed;

import android.os.IBinder;

public class GmsServiceBrokerProxy extends BaseRemoteProxy {
    public GmsServiceBrokerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.common.internal.IGmsServiceBroker", 1);
    }
}
