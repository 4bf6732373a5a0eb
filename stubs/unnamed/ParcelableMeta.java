// Stand-in for Play services result extras: a Parcelable holding a Bundle.
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableMeta extends ParcelableBase {
    public final Bundle extras;

    public ParcelableMeta(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(extras);
    }

    public static final Parcelable.Creator<ParcelableMeta> CREATOR = new Parcelable.Creator<ParcelableMeta>() {
        @Override
        public ParcelableMeta createFromParcel(Parcel in) {
            return new ParcelableMeta(in.readBundle(ParcelableMeta.class.getClassLoader()));
        }

        @Override
        public ParcelableMeta[] newArray(int size) {
            return new ParcelableMeta[size];
        }
    };
}
