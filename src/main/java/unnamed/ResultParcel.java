/*
 * Immutable result carrying an int code plus value and metadata parcelables. writeToParcel writes
 * them as a header-framed object in which each field carries a numeric id, and CREATOR handles
 * reading it back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultParcel extends ParcelableBase {
    public final ParcelableValue content;
    public final ParcelableMeta extras;
    public final int code;

    public ResultParcel(int code, ParcelableValue content, ParcelableMeta extras) {
        this.code = code;
        this.content = content;
        this.extras = extras;
    }


    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Field ids 1 to 3 identify the fields in the stream. The header position returned here
        // must be passed to finishObjectHeader after all fields are written.
        int header = ParcelWriter.beginObjectHeader(out, 20293);
        ParcelWriter.writeFieldHeader(out, 1, 4);
        out.writeInt(code);
        ParcelWriter.writeParcelable(out, 2, content, flags);
        ParcelWriter.writeParcelable(out, 3, extras, flags);
        ParcelWriter.finishObjectHeader(out, header);
    }

    public static final Parcelable.Creator<ResultParcel> CREATOR = new ResultCreator(0);
}
