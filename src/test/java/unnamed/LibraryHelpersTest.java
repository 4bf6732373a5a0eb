/*
 * Tests small library helpers: color conversion, blending and alpha, a remote proxy base class
 * that marks requests with its descriptor and rethrows exceptions from the reply, and the storage
 * helper's media directories.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Test
    public void colorUtilsConvertsBlendsAndSetsAlpha() {
        // X, Y and Z of the D65 reference white map to opaque white.
        assertEquals(Color.WHITE, ColorUtils.xyzToColor(95.047, 100, 108.883));
        // 255 - 127*127/255 = 192; blue, the foreground: 255*255*128 / (192*255) = 170, red: 255*128*127 / (192*255) = 84
        assertEquals(Color.argb(192, 84, 0, 170), ColorUtils.blendColors(0x80FF0000, 0x800000FF));
        // An opaque foreground replaces the background completely.
        assertEquals(0xFF0000FF, ColorUtils.blendColors(0xFFFF0000, 0xFF0000FF));
        assertEquals(0x80112233, ColorUtils.withAlpha(0xFF112233, 0x80));
        // An alpha outside 0 to 255 gives 0, not a clamped color.
        assertEquals(0, ColorUtils.withAlpha(0xFF112233, 256));
        assertEquals(0, ColorUtils.withAlpha(0xFF112233, -1));
    }

    static class Proxy extends BaseRemoteProxy {
        /**
         * Builds a proxy that sends its requests with the descriptor "test.IService".
         */
        Proxy(Binder b) { super(b, "test.IService", 1); }
    }

    @Test
    public void remoteProxyWritesTokenAndRethrowsReplyException() throws Exception {
        int[] seen = new int[1];
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                seen[0] = code;
                data.enforceInterface("test.IService");
                // A request holding 1 gets an exception written into the reply, and any other
                // value gets 42. The first call checks the transaction code and the value, and the
                // second checks that the remote message is thrown again on this side.
                if (data.readInt() == 1) reply.writeException(new IllegalStateException("remote"));
                else { reply.writeNoException(); reply.writeInt(42); }
                return true;
            }
        };
        Proxy proxy = new Proxy(binder);
        assertSame(binder, proxy.asBinder());
        Parcel request = proxy.obtainRequestParcel();
        request.writeInt(0);
        Parcel reply = proxy.transactForReply(request, 5);
        assertEquals(5, seen[0]);
        assertEquals(42, reply.readInt());
        reply.recycle();
        Parcel failing = proxy.obtainRequestParcel();
        failing.writeInt(1);
        try {
            proxy.transactForReply(failing, 6);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("remote", e.getMessage());
        }
    }

    @Test
    public void storageUtilsGivesTheMediaDirs() {
        Context context = RuntimeEnvironment.getApplication();
        // The helper's array must hold the same directories in the same order as the context's own
        // media directories.
        assertEquals(Arrays.asList(context.getExternalMediaDirs()), Arrays.asList(StorageUtils.getMediaDirs(context)));
    }
}
