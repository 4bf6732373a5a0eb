// Stand-in for protobuf-lite's Internal under a second name: its charset, the one ProtoInternal holds.
package unnamed;

import java.nio.charset.Charset;

public final class CharsetDefaults {
    public static final Charset DEFAULT = ProtoInternal.CHARSET;
}
