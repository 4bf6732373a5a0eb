// Stand-in for SafeParcel's SafeParcelWriter: field headers are id | size << 16, size 0xFFFF meaning an int size follows.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
    /** Writes a header whose size is patched by finishObjectHeader; returns where the content starts. */
    public static int beginObjectHeader(Parcel out, int headerId) {
        out.writeInt(headerId | 0xFFFF0000);
        out.writeInt(0);
        return out.dataPosition();
    }

    public static void writeFieldHeader(Parcel out, int fieldId, int size) {
        if (size >= 0xFFFF) {
            out.writeInt(fieldId | 0xFFFF0000);
            out.writeInt(size);
        } else {
            out.writeInt(fieldId | size << 16);
        }
    }

    /** A null value writes nothing, so the field is absent. */
    public static void writeParcelable(Parcel out, int fieldId, Parcelable value, int flags) {
        if (value == null) return;
        int start = beginObjectHeader(out, fieldId);
        value.writeToParcel(out, flags);
        finishObjectHeader(out, start);
    }

    public static void finishObjectHeader(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }
}
