/*
 * Tests the client side of a service-broker binding: a service connection that passes the broker
 * to its client and reports to the client's handler, a proxy that sends descriptor-marked
 * transactions, and a parcelable result that reads back through its CREATOR. The connection stores
 * the broker at once, but the client's connected state changes only after the main looper runs the
 * posted message.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.internal.BaseGmsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmsClientTest {
    /**
     * Interface descriptor that the proxy writes and the fake remote binders check.
     */
    static final String BROKER = "com.google.android.gms.common.internal.IGmsServiceBroker";

    @Test
    public void connectionSetsBrokerAndReportsToTheClientHandler() {
        BaseGmsClient client = new BaseGmsClient(Looper.getMainLooper());
        // The client id matches the connection's id.
        client.clientId = 3;
        GmsServiceConnection connection = new GmsServiceConnection(client, 3);
        Binder remote = new Binder();
        connection.onServiceConnected(null, remote);
        // A plain remote binder is wrapped, so asBinder gives back the same binder. connected
        // stays false until the handler runs.
        assertSame(remote, client.serviceBroker.asBinder());
        assertFalse(client.connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.connected);

        Binder local = new Binder();
        GmsServiceBrokerProxy proxy = new GmsServiceBrokerProxy(local);
        // When the binder answers the descriptor with a local interface, that object is used as
        // the broker directly, without a wrapper.
        local.attachInterface(proxy, BROKER);
        connection.onServiceConnected(null, local);
        assertSame(proxy, client.serviceBroker);

        connection.onServiceDisconnected(null);
        assertNull(client.serviceBroker);
        assertTrue(client.handler.hasMessages(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.connected);
        assertEquals(1, client.disconnectCause);

        BaseGmsClient unbound = new BaseGmsClient(Looper.getMainLooper());
        // A null binder leaves no broker and records disconnectCause 2, while an ordinary
        // disconnect records 1.
        new GmsServiceConnection(unbound, 0).onServiceConnected(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(unbound.serviceBroker);
        assertEquals(2, unbound.disconnectCause);
    }

    @Test
    public void brokerProxyRequestsCarryTheDescriptor() throws Exception {
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface checks the token at the head of the request, so getting a reply
                // at all proves that obtainRequestParcel wrote BROKER. The stub answers 41 + 1 =
                // 42.
                data.enforceInterface(BROKER);
                reply.writeNoException();
                reply.writeInt(data.readInt() + 1);
                return true;
            }
        };
        GmsServiceBrokerProxy proxy = new GmsServiceBrokerProxy(binder);
        Parcel request = proxy.obtainRequestParcel();
        request.writeInt(41);
        Parcel reply = proxy.transactForReply(request, 46);
        assertEquals(42, reply.readInt());
        reply.recycle();
    }

    @Test
    public void resultParcelReadsBackThroughCreator() {
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ResultParcel full = roundTrip(new ResultParcel(7, new ParcelableValue("text"), new ParcelableMeta(extras)));
        assertEquals(7, full.code);
        assertEquals("text", full.content.value);
        assertEquals("v", full.extras.extras.getString("k"));
        ResultParcel empty = roundTrip(new ResultParcel(-1, null, null));
        assertEquals(-1, empty.code);
        assertNull(empty.content);
        assertNull(empty.extras);
    }

    private static ResultParcel roundTrip(ResultParcel result) {
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // A marker int after the record must still be readable once CREATOR is done. This shows
        // the read consumed exactly what writeToParcel wrote, including the null fields of the
        // empty case.
        parcel.writeInt(0x5A5A);
        parcel.setDataPosition(0);
        ResultParcel read = ResultParcel.CREATOR.createFromParcel(parcel);
        assertEquals(0x5A5A, parcel.readInt());
        parcel.recycle();
        return read;
    }
}
