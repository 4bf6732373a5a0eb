// Stand-in for a Play services result payload: a Parcelable holding one string.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableValue extends ParcelableBase {
    public final String value;

    public ParcelableValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(value);
    }

    public static final Parcelable.Creator<ParcelableValue> CREATOR = new Parcelable.Creator<ParcelableValue>() {
        @Override
        public ParcelableValue createFromParcel(Parcel in) {
            return new ParcelableValue(in.readString());
        }

        @Override
        public ParcelableValue[] newArray(int size) {
            return new ParcelableValue[size];
        }
    };
}
