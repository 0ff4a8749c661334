/*
 * Converts Parcelable objects to and from byte arrays through a pooled Parcel. bytesToParcel
 * rewinds to position 0 so reading starts at the first byte, and its caller must recycle the
 * Parcel it returns; the other two methods recycle their own Parcel.
 */
package com.Obtador.Smart;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {

    public  byte[] parcelToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public  Parcel bytesToParcel(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }

    public  <T> T bytesToParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = bytesToParcel(bytes);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
