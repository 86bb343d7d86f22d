/*
 * Parcelable holding a phone number, an image string and a user name; the Parcel constructor reads
 * them back in the order writeToParcel writes them.
 */
package br.com.elmevan.yzzii.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class dataPoplesPhone implements Parcelable{
    public String phoneNumber;
    public String imgNumber;
    public String UserName;

    /**
     * Lets Android rebuild instances, or arrays of them, from a Parcel.
     */
    public static final Creator<dataPoplesPhone> CREATOR = new Creator<dataPoplesPhone>() {
        @Override
        public dataPoplesPhone createFromParcel(Parcel in) {
            return new dataPoplesPhone(in);
        }

        @Override
        public dataPoplesPhone[] newArray(int size) {
            return new dataPoplesPhone[size];
        }
    };

    public dataPoplesPhone(Parcel in) {
        phoneNumber = in.readString();
        imgNumber = in.readString();
        UserName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeString(imgNumber);
        dest.writeString(UserName);
    }
}
