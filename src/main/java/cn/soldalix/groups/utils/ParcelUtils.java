/*
 * Copies a Parcelable by writing it to one pooled Parcel and reading it back through the given
 * creator.
 */
package cn.soldalix.groups.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers: a deep copy of a Parcelable, made by writing it to a parcel and reading it back.
 */
public class ParcelUtils {

    /** A new object equal to source, read back through creator; null for a null source. */
    public static <T extends Parcelable> T copy(T source, Parcelable.Creator<T> creator) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            // Writing leaves the position at the end; rewinding to 0 lets the creator read from
            // the first byte.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing or reading
            // throws.
            parcel.recycle();
        }
    }
}
