/*
 * Holds one person's phone number, name, image, numeric user id, admin flag, key, status, message,
 * timestamp and cod_add as a Parcelable. The constructor reads these in the same order and types
 * that writeToParcel writes them.
 */
package br.com.elmevan.yzzii.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class dataPoples implements Parcelable{
    public String phoneNumber;
    public String user_name;
    public String img_user;
    public Integer ccuserid_user;
    public int admin;
    public String USER_TO_KEY;
    public String STATUS;
    public String MESSAGE;
    public long timestamp;
    public String cod_add;

    public static final Creator<dataPoples> CREATOR = new Creator<dataPoples>() {
        @Override
        public dataPoples createFromParcel(Parcel in) {
            return new dataPoples(in);
        }

        @Override
        public dataPoples[] newArray(int size) {
            return new dataPoples[size];
        }
    };

    public dataPoples(Parcel in) {
        phoneNumber = in.readString();
        user_name = in.readString();
        img_user = in.readString();
        // readInt always returns a value, so after a round trip ccuserid_user is never null.
        ccuserid_user= in.readInt();
        admin = in.readInt();
        USER_TO_KEY = in.readString();
        STATUS = in.readString();
        MESSAGE = in.readString();
        // timestamp is a long, so readLong here matches writeLong on the write side.
        timestamp = in.readLong();
        cod_add= in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(user_name);
        dest.writeString(img_user);
        // ccuserid_user is an Integer that is unboxed here, so it must be non-null before the
        // object is written.
        dest.writeInt(ccuserid_user);
        dest.writeInt(admin);
        dest.writeString(USER_TO_KEY);
        dest.writeString(STATUS);
        dest.writeString(MESSAGE);
        dest.writeLong(timestamp);
        dest.writeString(cod_add);
    }
}
