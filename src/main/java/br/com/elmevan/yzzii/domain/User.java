/*
 * Describes a contact and that contact's latest chat state, so it can be passed between components
 * and stored. The Parcel form carries eleven fields in a fixed order and leaves out
 * notificationConf, so an unparcelled copy has it null. Gson maps every field by name and accepts
 * the status under either capitalisation.
 */
package br.com.elmevan.yzzii.domain;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.elmevan.yzzii.chat.NotificationConf;

import com.google.gson.annotations.SerializedName;

/**
 * A chat contact. Gson writes and reads it in the session lists, so the field names are the JSON
 * keys; DBController.getSumaryChat hands the status over as "Status".
 */
public class User implements Parcelable {
    /**
     * MainActivityChat compares this id with each push's sender and builds its cache key from it.
     */
    private int id;
    /**
     * The accessors speak of a registration id, but the JSON key stays "regId".
     */
    private String regId;
    private String nickname;
    private String thumbUser;
    private String lastMsgUser;
    private int numberNewMessages;
    /**
     * The flag goes into the Parcel as a byte, 1 or 0.
     */
    private boolean isTyping;
    private long timestamp;
    private String typeMsg;
    /**
     * Gson writes the key "status" and reads either "status" or "Status", the form getSumaryChat
     * supplies.
     */
    @SerializedName(value = "status", alternate = {"Status"})
    private String status;
    private String lastMessage;
    /**
     * This field is not in the Parcel form.
     */
    private NotificationConf notificationConf;

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User() {
    }

    /**
     * The reads mirror writeToParcel one for one; changing the order on one side only shifts every
     * later value.
     */
    protected User(Parcel in) {
        id = in.readInt();
        regId = in.readString();
        nickname = in.readString();
        thumbUser = in.readString();
        lastMsgUser = in.readString();
        numberNewMessages = in.readInt();
        // Any byte other than 0 reads back as true.
        isTyping = in.readByte() != 0;
        timestamp = in.readLong();
        typeMsg = in.readString();
        status = in.readString();
        lastMessage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(regId);
        dest.writeString(nickname);
        dest.writeString(thumbUser);
        dest.writeString(lastMsgUser);
        dest.writeInt(numberNewMessages);
        dest.writeByte((byte) (isTyping ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeString(typeMsg);
        dest.writeString(status);
        dest.writeString(lastMessage);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegistrationId() {
        return regId;
    }

    public void setRegistrationId(String regId) {
        this.regId = regId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setthumbUser(String thumbUser) {
        this.thumbUser = thumbUser;
    }

    public String getlastMsgUser() {
        return lastMsgUser;
    }

    public void setLastMsgUser(String lastMsgUser) {
        this.lastMsgUser = lastMsgUser;
    }

    public void setNumberNewMessages(int numberNewMessages) {
        this.numberNewMessages = numberNewMessages;
    }

    public void setIsTyping(boolean isTyping) {
        this.isTyping = isTyping;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTypeMsg() {
        return typeMsg;
    }

    public void setTypeMsg(String typeMsg) {
        this.typeMsg = typeMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setlastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setNotificationConf(NotificationConf notificationConf) {
        this.notificationConf = notificationConf;
    }
}
