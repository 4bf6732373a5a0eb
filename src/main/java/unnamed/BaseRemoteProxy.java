/*
 * Wraps a Binder so subclasses can make IPC calls: obtainRequestParcel starts a request stamped
 * with the interface token, and transactForReply sends it, always recycles it, and returns a reply
 * whose remote exception status has already been checked.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseRemoteProxy implements IInterface {

    public final int interfaceVersion;
    public final IBinder remote;
    public final String descriptor;

    public BaseRemoteProxy(IBinder remote, String descriptor,int interfaceVersion) {
        this.interfaceVersion=interfaceVersion;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
    public Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * The caller owns the returned reply and must recycle it. The request is recycled in every
     * case, so it must not be reused after this call.
     */
    public Parcel transactForReply(Parcel requestContent,int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, requestContent, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            requestContent.recycle();
        }
    }
}
