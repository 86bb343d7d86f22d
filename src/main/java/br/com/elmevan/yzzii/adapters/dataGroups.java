/*
 * Carries group data between Android components as a Parcelable, with fields for a group list
 * entry, for a post and for the about section that att_group_about reads. Every field is public
 * and is copied in one fixed sequence: writeToParcel writes strings and ints in order, and the
 * Parcel constructor reads them back in exactly that order and type. Adding, removing or
 * reordering a field on one side without the other shifts every later value, so both methods must
 * change together.
 */
package br.com.elmevan.yzzii.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class dataGroups implements Parcelable{
    public String group_name;
    /**
     * Separate from group_macth below; the about adapter reads group_macth, not this field.
     */
    public int group_macht;
    public String group_img;
    public int group_notifi;
    public int group_members;
    public int group_banner;
    public String group_last_msg;
    public String group_time;
    public int status_notif;
    public int group_id;

    public String text_post;
    public String img_post;
    public String user_post;
    public String timestamp_post;
    public String name_post;
    public int like_post;
    public int coments_post;
    public int id_post;

    public String timestamp;
    public String adm_name;
    public String adm_img;
    public String timestamp_about;
    public String moderator_name;
    public String moderator_img;
    public String user1_img;
    public String user2_img;
    public String user3_img;
    public String user4_img;
    public String user1_name;
    public String user2_name;
    public String user3_name;
    public String user4_name;
    public int group_privacity;
    public int group_id_about;
    public int group_inside;
    public int group_public;
    public int group_macth;
    /**
     * The about adapter compares im_adm and im_moderator with 1 to decide whether to show admin
     * controls.
     */
    public int im_adm;
    public int im_moderator;
    public int idorder;
    public String about_group;

    /**
     * Android uses CREATOR to rebuild an instance from a Parcel through the constructor below, and
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<dataGroups> CREATOR = new Creator<dataGroups>() {
        @Override
        public dataGroups createFromParcel(Parcel in) {
            return new dataGroups(in);
        }

        @Override
        public dataGroups[] newArray(int size) {
            return new dataGroups[size];
        }
    };

    public void setGroup_notifi(int group_notifi) {
        this.group_notifi = group_notifi;
    }

    public int getGroup_notifi(){
            return group_notifi;
    }

    public String getTitle() {
        return group_name;
    }

    public String getImgGroup() {
        return group_img;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getIdOrder() {
        return idorder;
    }

    public int getGroup_members() {
        return group_members;
    }

    /**
     * The only constructor takes a Parcel, so instances here are built by unparcelling. Each read
     * must match the type and position of the matching write in writeToParcel.
     */
    public dataGroups(Parcel in) {
        group_name = in.readString();
        group_macht = in.readInt();
        group_img = in.readString();
        group_notifi= in.readInt();
        group_members = in.readInt();
        group_banner = in.readInt();
        group_last_msg = in.readString();
        group_time = in.readString();
        status_notif= in.readInt();
        group_id= in.readInt();

        text_post = in.readString();
        img_post = in.readString();
        user_post = in.readString();
        timestamp_post = in.readString();
        name_post = in.readString();
        like_post= in.readInt();
        coments_post = in.readInt();
        id_post = in.readInt();

        // About-section block; a string written as null reads back as null, so adapter code that
        // calls equals on these needs non-null values.
        adm_name= in.readString();
        adm_img = in.readString();
        timestamp_about = in.readString();
        moderator_name = in.readString();
        moderator_img = in.readString();
        user1_img = in.readString();
        user2_img= in.readString();
        user3_img = in.readString();
        user4_img= in.readString();
        user1_name = in.readString();
        user2_name = in.readString();
        user3_name= in.readString();
        user4_name = in.readString();
        group_privacity= in.readInt();
        group_id_about = in.readInt();
        group_inside = in.readInt();
        group_public= in.readInt();
        group_macth = in.readInt();
        im_adm = in.readInt();
        im_moderator= in.readInt();
        idorder= in.readInt();
        // read in the same order as writeToParcel writes
        timestamp = in.readString();
        about_group= in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads, down to
        // timestamp and about_group at the end.
        dest.writeString(group_name);
        dest.writeInt(group_macht);
        dest.writeString(group_img);
        dest.writeInt(group_notifi);
        dest.writeInt(group_members);
        dest.writeInt(group_banner);
        dest.writeString(group_last_msg);
        dest.writeString(group_time);
        dest.writeInt(status_notif);
        dest.writeInt(group_id);

        dest.writeString(text_post);
        dest.writeString(img_post);
        dest.writeString(user_post);
        dest.writeString(timestamp_post);
        dest.writeString(name_post);
        dest.writeInt(like_post);
        dest.writeInt(coments_post);
        dest.writeInt(id_post);

        dest.writeString(adm_name);
        dest.writeString(adm_img);
        dest.writeString(timestamp_about);
        dest.writeString(moderator_name);
        dest.writeString(moderator_img);
        dest.writeString(user1_img);
        dest.writeString(user2_img);
        dest.writeString(user3_img);
        dest.writeString(user4_img);
        dest.writeString(user1_name);
        dest.writeString(user2_name);
        dest.writeString(user3_name);
        dest.writeString(user4_name);
        dest.writeInt(group_privacity);
        dest.writeInt(group_id_about);
        dest.writeInt(group_inside);
        dest.writeInt(group_public);
        dest.writeInt(group_macth);
        dest.writeInt(im_adm);
        dest.writeInt(im_moderator);
        dest.writeInt(idorder);
        dest.writeString(timestamp);
        dest.writeString(about_group);

    }
}
