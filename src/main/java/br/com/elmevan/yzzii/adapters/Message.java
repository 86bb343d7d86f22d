/*
 * Carries one message between screens and storage in two forms. Parcelable writes and reads the
 * fields in one fixed order, while Gson maps the same fields by name. The sender and the recipient
 * are nested User objects.
 */
package br.com.elmevan.yzzii.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.elmevan.yzzii.domain.User;

/**
 * One chat or group message. Gson keeps it in the session lists under these field names, which
 * are the JSON keys SessionManager reads ("id", "MUserBan").
 */
public class Message implements Parcelable {
    /**
     * Read receipts are matched on this id: AndroidUtilities.getItemListPosition compares it to
     * find the cached row to mark.
     */
    private int id;
    private String message;
    private String userType;
    private String sticker;
    private long regTime;
    /**
     * MainActivityChat sets this to 1 when a read receipt for this id arrives; cached messages
     * start at 0.
     */
    private int wasRead;
    private String titleMusic;
    /**
     * The value is kept as text; ChatScreenTest caches it in milliseconds, for example "185000".
     */
    private String durationMusci;
    private int statusM;
    private String id_group;
    /**
     * The capitalised name is also the JSON key, so renaming the field changes the stored lists.
     */
    private int MUserBan;
    private User userFrom;
    private User userTo;

    /**
     * Android unmarshals through this static CREATOR; createFromParcel delegates to the Parcel
     * constructor below.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Gson, and callers that fill a message field by field, start from this empty constructor.
     */
    public Message() {
    }

    /**
     * The reads must follow writeToParcel's order exactly; a field added to one side and not the
     * other shifts every later value.
     */
    protected Message(Parcel in) {
        id = in.readInt();
        message = in.readString();
        userType = in.readString();
        sticker = in.readString();
        regTime = in.readLong();
        wasRead = in.readInt();
        titleMusic = in.readString();
        durationMusci = in.readString();
        statusM = in.readInt();
        id_group = in.readString();
        MUserBan = in.readInt();
        // User's class loader lets the nested User's CREATOR resolve; a user written as null reads
        // back as null.
        userFrom = in.readParcelable(User.class.getClassLoader());
        userTo = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(userType);
        dest.writeString(sticker);
        dest.writeLong(regTime);
        dest.writeInt(wasRead);
        dest.writeString(titleMusic);
        dest.writeString(durationMusci);
        dest.writeInt(statusM);
        dest.writeString(id_group);
        dest.writeInt(MUserBan);
        // The flags are passed on to the nested users unchanged.
        dest.writeParcelable(userFrom, flags);
        dest.writeParcelable(userTo, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSticker() {
        return sticker;
    }

    public long getRegTime() {
        return regTime;
    }

    public void setRegTime(long regTime) {
        this.regTime = regTime;
    }

    public int getWasRead() {
        return wasRead;
    }

    public void setWasRead(int wasRead) {
        this.wasRead = wasRead;
    }

    public String getTitleMusic() {
        return titleMusic;
    }

    public void setTitleMusic(String titleMusic) {
        this.titleMusic = titleMusic;
    }

    public String getDurationMusci() {
        return durationMusci;
    }

    public void setDurationMusci(String durationMusci) {
        this.durationMusci = durationMusci;
    }

    public void setStatusM(int statusM) {
        this.statusM = statusM;
    }

    public void setId_group(String id_group) {
        this.id_group = id_group;
    }

    public void setMUserBan(int MUserBan) {
        this.MUserBan = MUserBan;
    }

    public User getUserFrom() {
        return userFrom;
    }

    public void setUserFrom(User userFrom) {
        this.userFrom = userFrom;
    }

    public User getUserTo() {
        return userTo;
    }

    public void setUserTo(User userTo) {
        this.userTo = userTo;
    }
}
