// Stand-in for Play services basement's GmsClient: asks the service broker for the remote service, and keeps its scopes and connection-failed listener.
package com.google.android.gms.common.internal;

import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

import unnamed.GmsServiceBrokerProxy;
import unnamed.ObjectHolder;

public class GmsClient extends BaseGmsClient {
    public final Set<String> scopes;
    public ObjectHolder connectionFailedListener;

    public GmsClient(Looper looper, Set<String> scopes) {
        super(looper);
        this.scopes = scopes;
    }

    /** Sends the broker a getService request (code 46) with the scopes; the stand-in has no account. */
    public void getRemoteService(Object accountAccessor, Set<String> scopes) {
        GmsServiceBrokerProxy broker;
        synchronized (serviceBrokerLock) {
            broker = serviceBroker;
        }
        if (broker == null) return;
        Parcel request = broker.obtainRequestParcel();
        request.writeStringList(new ArrayList<>(scopes));
        try {
            broker.transactForReply(request, 46).recycle();
        } catch (RemoteException e) {
            Log.w("GmsClient", e);
        }
    }
}
