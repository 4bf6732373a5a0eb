// Stand-in for SafeParcel's generated creator of ResultParcel: reads the fields ParcelWriter wrote, skipping unknown ones.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResultCreator implements Parcelable.Creator<ResultParcel> {
    /** kind picks the type in the merged creator; ResultParcel is kind 0, the only one here. */
    public ResultCreator(int kind) {
    }

    private static int readSize(Parcel in, int header) {
        return (header >>> 16) == 0xFFFF ? in.readInt() : header >>> 16;
    }

    @Override
    public ResultParcel createFromParcel(Parcel in) {
        int objectSize = readSize(in, in.readInt());
        int end = in.dataPosition() + objectSize;
        int code = 0;
        ParcelableValue content = null;
        ParcelableMeta extras = null;
        while (in.dataPosition() < end) {
            int header = in.readInt();
            int size = readSize(in, header);
            int start = in.dataPosition();
            switch (header & 0xFFFF) {
                case 1: code = in.readInt(); break;
                case 2: content = ParcelableValue.CREATOR.createFromParcel(in); break;
                case 3: extras = ParcelableMeta.CREATOR.createFromParcel(in); break;
                default: break;
            }
            in.setDataPosition(start + size);
        }
        in.setDataPosition(end);
        return new ResultParcel(code, content, extras);
    }

    @Override
    public ResultParcel[] newArray(int size) {
        return new ResultParcel[size];
    }
}
