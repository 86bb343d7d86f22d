/*
 * Turns each incoming GCM push into local state changes and user-facing output, but only while a
 * user is logged in. onMessageReceived branches on the payload's numeric "type" and "status"
 * strings. It updates counters and lists kept by SessionManager and chat summary rows kept by
 * DBController, and attaches a Message parcelable to the same Bundle. It then either posts a
 * PushMessage on the EventBus for a screen that is on top, or calls sendNotification.
 * sendNotification reads the instance fields the branch just wrote (contentTitle, contentText,
 * title2, subtitle2, counter), so those fields must be set before it is called. It builds and
 * posts the system notification, plays an asset beep or sets vibration according to the ringer
 * mode, and applies the launcher badge count.
 */
package br.com.elmevan.yzzii.domain;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import br.com.elmevan.yzzii.GroupActivity;
import br.com.elmevan.yzzii.GroupActivity_about;
import br.com.elmevan.yzzii.MainActivity;
import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.adapters.Message;
import br.com.elmevan.yzzii.adapters.dataGroups;
import br.com.elmevan.yzzii.chat.MainActivityChat;
import br.com.elmevan.yzzii.chat.NotificationConf;
import br.com.elmevan.yzzii.chat.Util;
import br.com.elmevan.yzzii.chat.message_inbox;
import br.com.elmevan.yzzii.model.ChatMessage;
import br.com.elmevan.yzzii.utils.AndroidUtilities;
import br.com.elmevan.yzzii.utils.DBController;
import br.com.elmevan.yzzii.utils.SessionManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import me.leolin.shortcutbadger.Badger;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * One service instance handles the pushes, so its fields carry values from one push to the next
 * unless a branch overwrites them.
 */
public class GCMPushReceiverService extends GcmListenerService {

    public static final String TAG = "LOG";
    /**
     * Holds the raw string last read from the "notifiy_00019901_M" key, or null when nothing is
     * stored there.
     */
    private String count_notify1 = null;
    private String count_notify2 = "tt";
    /**
     * Used as notification text for types 2 and 4. The chat and group branches write it before
     * sendNotification reads it.
     */
    private String contentText = "Yzzii"; //sendNotification
    private String contentTitle = "Yzzii"; //sendNotification
    /**
     * Badge count. It is applied through applyCount whenever it is above zero, both in
     * sendNotification and after a group feed update.
     */
    private int counter = 0;
    private Uri sound;
    /**
     * Each sendNotification call starts this builder anew, so no icon, vibrate pattern, content
     * intent or text carries over from an earlier push.
     */
    public  NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this);
    /**
     * The logged-in user's id, parsed from the session's "iduser". Read receipts, typing events
     * and group removals are matched against it. It stays 0 on a fresh instance until a push
     * supplies it.
     */
    private int id_From;
    /**
     * Hold the title and text of a type 1 notification. They are written in onMessageReceived and
     * read back in sendNotification's type 1 block.
     */
    private String title2;
    private String subtitle2;
    private String title_name;
    SessionManager session;
    private User mUser;
    private User mUserTo;
    private User tokenTo;
    private User nameUserTo;
    private ArrayList<String> messages2;
    /**
     * Cached chat list for one recipient, loaded from the session store when a read receipt
     * arrives.
     */
    private static ArrayList<Message> mList;
    /**
     * The activity intent behind the notification's PendingIntent. sendNotification rebuilds it on
     * every call.
     */
    private static Intent intent;
    private static final List<Class<? extends Badger>> BADGERS = new LinkedList<>();
    private static Badger badger;
    private static ComponentName componentName;
    private static boolean initied;
    /**
     * One dataGroups entry reused for every feed update. Any field a branch does not set keeps the
     * value from an earlier push.
     */
    public dataGroups groupsData_L = new dataGroups(Parcel.obtain());
    private ArrayList<ChatMessage> chatMessages;
    public volatile Handler applicationHandler = null;
    static Thread ThreadN = null;
    /**
     * Wall-clock time in milliseconds, taken once per push.
     */
    public long time_now = 0;
    /**
     * Replaced on every push, so sendNotification can use it only after onMessageReceived has
     * assigned it.
     */
    private DBController dbHelper = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A new SessionManager and DBController are created on every push and stored in fields.
        // sendNotification and get_Key_IDMSG reach them through those fields, so onMessageReceived
        // must run before either of them.
        session = new SessionManager(this);
        dbHelper = new DBController(this);

        if(session.isLoggedIn()){
            HashMap<String, String> user = session.getUserDetails();
            if (user.get("iduser") != null) {
                // If "iduser" is absent, id_From keeps whatever value it already had.
                id_From = Integer.parseInt(user.get("iduser"));
            }
            // time_now is wall-clock milliseconds, as the payload's timestamps are. The typing
            // window below measures against it.
            time_now = new Date().getTime();
            if (data != null) {
                // Type 1 splits on "key2". Both cases build the title from a message text and a
                // string resource, notify unless group notifications are switched off, and add one
                // to the stored counter.
                if (Integer.parseInt(data.getString("type")) == 1) {
                    // A key2 value other than "1" or "2" falls to default and changes nothing.
                    switch (data.getString("key2")) {
                        case "1":
                            // Only this case passes "message" through
                            // AndroidUtilities.decodeString. Case "2" uses it as received.
                            title2 = AndroidUtilities.decodeString(data.getString("message")) + ", " + getString(R.string.text_members_grupos_0010001004);
                            subtitle2 = data.getString("title");
                            contentText = subtitle2;
                            contentTitle = title2;
                            // The preference suppresses the notification only when it is stored as
                            // exactly "yes". Null, or any other value, lets sendNotification run.
                            if (session.readList("pref_notifi_groups") != null) {
                                if (!session.readList("pref_notifi_groups").equals("yes")) {
                                    sendNotification(data);
                                }
                            }else{
                                sendNotification(data);
                            }
                            Message m = new Message();
                            if (data.getString("iduserTo") != null) {
                                m.setUserTo(new User());
                                m.getUserTo().setNickname(data.getString("nameTo"));
                            }else{
                                m.setUserTo(new User());
                                m.getUserTo().setNickname(data.getString("subtitle"));
                                m.getUserTo().setthumbUser(data.getString("small_icon"));
                                m.getUserTo().setId(Integer.parseInt(data.getString("idgroup")));
                                m.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                            }
                            Log.i("adicionado", "-" + data.getString("status"));
                            // Puts a feed entry for the group into the "my_feed_002" list, with an
                            // unread count of 1 and the current time as both group_time and
                            // timestamp. Because idgroup is parsed as an int, it must be numeric
                            // here.
                            groupsData_L.group_last_msg = getString(R.string.text_members_grupos_0010001004);
                            groupsData_L.group_img = data.getString("small_icon");
                            groupsData_L.group_name = data.getString("subtitle");
                            groupsData_L.group_notifi = 1;
                            groupsData_L.group_time = String.valueOf(new Date().getTime());
                            groupsData_L.group_id = Integer.parseInt(data.getString("idgroup"));
                            groupsData_L.timestamp = String.valueOf(new Date().getTime());
                            groupsData_L.group_members = 1;
                            LinkedList<dataGroups> lln = new LinkedList<>();
                            lln.add(groupsData_L);
                            session.updateListGroupUser(lln, "my_feed_002");

                            Log.i("updateListGroupUser 9","-"+data.getString("subtitle")+"-"+data.getString("small_icon")+"-"+data.getString("idgroup")+"-"+data.getString("timestamp")+"-"+data.getString("nameTo")+"-"+data.getString("iduserTo"));

                            // Reads the stored counter, adds one and writes it back. A stored "4"
                            // becomes counter 5 and is written as "5". When nothing is stored,
                            // counter becomes 1. The counter changes only after sendNotification
                            // above, so the badge applied during that call uses the value counter
                            // held beforehand.
                            count_notify1 = session.readList("notifiy_00019901_M");
                            if(count_notify1 != null){
                                counter = Integer.parseInt(count_notify1)+1;
                                session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                            }else{
                                counter = 1;
                                session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                            }
                            break;
                        case "2":
                            title2 = data.getString("message") + ", " + getString(R.string.text_members_grupos_0010001005);
                            subtitle2 = data.getString("title");
                            contentText = subtitle2;
                            contentTitle = title2;

                            Message m1 = new Message();
                            if (data.getString("iduserTo") != null) {
                                m1.setUserTo(new User());
                                m1.getUserTo().setNickname(data.getString("nameTo"));
                            }else{
                                m1.setUserTo(new User());
                                m1.getUserTo().setNickname(data.getString("subtitle"));
                                m1.getUserTo().setthumbUser(data.getString("small_icon"));
                                m1.getUserTo().setId(Integer.parseInt(data.getString("idgroup")));
                                m1.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                            }
                            if (session.readList("pref_notifi_groups") != null) {
                                if (!session.readList("pref_notifi_groups").equals("yes")) {
                                    sendNotification(data);
                                }
                            }else{
                                sendNotification(data);
                            }

                            // Same counter step as case "1", run after this case's notification.
                            count_notify1 = session.readList("notifiy_00019901_M");
                            if(count_notify1 != null){
                                counter = Integer.parseInt(count_notify1)+1;
                                session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                            }else{
                                counter = 1;
                                session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                            }
                            break;
                        default:
                            break;
                    }
                    // count_notify1 still holds the string read before the increment. With "4"
                    // stored, the case wrote "5", and counter is set back to 4 here. If key2
                    // matched neither case, count_notify1 may still hold a value left from an
                    // earlier push.
                    if(count_notify1 != null) {
                        counter = Integer.parseInt(count_notify1);
                    }
                }

                // Type 2 covers one-to-one chat. Status 1 delivers a message, 2 or 3 carries a
                // read receipt, 4 or 5 carries typing or presence as the log labels name them, and
                // 10 triggers a notification of its own. The foreground dispatch at the end of
                // this block runs for every status.
                if (Integer.parseInt(data.getString("type")) == 2) {
                    Log.i("savecache N", "-->" + "EU " + data.getString("userTo_id") + "_ Quem enviou " + data.getString("userFrom_id"));
                    // Status 1 bumps the stored counter, builds the Message, updates the summary
                    // tables and the chat cache, and notifies only when no chat screen is showing.
                    if (Integer.parseInt(data.getString("status")) == 1) {

                        count_notify1 = session.readList("notifiy_00019901_M");
                        if(count_notify1 != null) {
                            counter = Integer.parseInt(count_notify1)+1;
                            session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                        }else{
                            counter = 1;
                            session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                        }

                        // "id" and "userTo_id" must parse as ints, and "timestamp" as a long.
                        // regTime and the recipient's timestamp use local time, while the sender's
                        // timestamp comes from the payload.
                        Message m = new Message();
                        m.setId(Integer.parseInt(data.getString("id")));
                        m.setMessage(data.getString("message"));
                        m.setUserType(data.getString("userType"));
                        m.setRegTime(new Date().getTime());
                        // Audio fields are decoded only when "title_audio" is present, and
                        // "duration_audio" is then read along with it.
                        if (data.getString("title_audio") != null) {
                            m.setTitleMusic(AndroidUtilities.decodeString(data.getString("title_audio")));
                            m.setDurationMusci(AndroidUtilities.decodeString(data.getString("duration_audio")));
                        }
                        m.setUserTo(new User());
                        m.getUserTo().setLastMsgUser(data.getString("message"));
                        m.getUserTo().setId(Integer.parseInt(data.getString("userTo_id")));
                        m.getUserTo().setNickname(data.getString("userTo_nickname"));
                        m.getUserTo().setTimestamp(new Date().getTime());
                        m.getUserTo().setNotificationConf(new NotificationConf());
                        m.setUserFrom(new User());

                        // The preview text is the message itself only when userType is "TXT".
                        // Every other type shows the fixed string resource instead. A missing
                        // userType makes this equals call throw NullPointerException.
                        if (data.getString("userType").equals("TXT")) {
                            m.getUserFrom().setLastMsgUser(data.getString("message"));
                        } else {
                            m.getUserFrom().setLastMsgUser(getString(R.string.text_live_0075));
                        }
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userFrom_id")));
                        m.getUserFrom().setNickname(data.getString("userFrom_nickname"));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        m.getUserFrom().setTimestamp(Long.parseLong(data.getString("timestamp")));
                        m.getUserFrom().setRegistrationId(data.getString("token_from"));
                        m.getUserFrom().setTypeMsg(data.getString("userType"));
                        m.getUserFrom().setNumberNewMessages(1);
                        m.getUserFrom().setIsTyping(false);
                        Log.d("LOG", "setTypeMsg" + 1 + data.getString("userType"));

                        // Attaching the Message to the Bundle lets any PushMessage posted below
                        // carry it to its listener under "br.com.elmevan.yzzii.MESSAGE_KEY".
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);

                        // Both summary tables must exist before they are first read below.
                        dbHelper.checkTable(getActivity(), "CHAT_USERSNew");
                        dbHelper.checkTable(getActivity(), "CHAT_FAVORITE");
                        // The sender's unread count is the stored value plus one, so a stored 2 is
                        // written back as 3 by createDB below.
                        int counter_notify = dbHelper.getNumberNewMessages(data.getString("userFrom_id"), "CHAT_USERSNew");
                        counter_notify = counter_notify + 1;

                        // summaryUser holds the values for the summary row. Its timestamp is local
                        // time, not the payload's.
                        User summaryUser = new User();
                        summaryUser.setRegistrationId(data.getString("token_from"));
                        summaryUser.setId(Integer.parseInt(data.getString("userFrom_id")));
                        summaryUser.setNickname(data.getString("userFrom_nickname"));
                        summaryUser.setthumbUser(data.getString("large_icon"));
                        if (m.getUserType().equals("TXT") && m.getUserType() != null) {
                            summaryUser.setLastMsgUser(data.getString("message"));
                        } else {
                            summaryUser.setLastMsgUser(getString(R.string.text_live_0075));
                        }
                        summaryUser.setlastMessage(data.getString("message_user"));
                        summaryUser.setTypeMsg(data.getString("userType"));
                        summaryUser.setTimestamp(new Date().getTime());

                        LinkedList<User> lln = new LinkedList<User>();
                        lln.add(summaryUser);
                        // Writes the sender's row to CHAT_USERSNew with the decoded nickname and
                        // status message, the new unread count and "false" as the typing flag.
                        dbHelper.createDB("CHAT_USERSNew", 0, getActivity(), summaryUser.getRegistrationId(), summaryUser.getId(), AndroidUtilities.decodeString(data.getString("userFrom_nickname")), counter_notify, "false", summaryUser.getTimestamp(), summaryUser.getlastMsgUser(), summaryUser.getTypeMsg(), data.getString("cod_status"), AndroidUtilities.decodeString(data.getString("message_user")));
                        // The same row goes to CHAT_FAVORITE only when getFavoriteUser reports the
                        // sender as a favourite.
                        if(dbHelper.getFavoriteUser(String.valueOf(summaryUser.getId()), "CHAT_FAVORITE")) {
                            dbHelper.createDB("CHAT_FAVORITE", 0, getActivity(), summaryUser.getRegistrationId(), summaryUser.getId(), AndroidUtilities.decodeString(data.getString("userFrom_nickname")), counter_notify, "false", summaryUser.getTimestamp(), summaryUser.getlastMsgUser(), summaryUser.getTypeMsg(), data.getString("cod_status"), AndroidUtilities.decodeString(data.getString("message_user")));
                        }
                        Log.i("LOG", "--> type 2" + m);

                        // The new message is wrapped in a one-element list and cached under the
                        // sender's id.
                        LinkedList<Message> l = new LinkedList<Message>();
                        l.add(m);

                        Log.i("savecache", "-->");
                        callUpdateMessageWasReadN(l, data.getString("userFrom_id"));

                        // A notification is considered when the app task is not on top, or when
                        // neither MainActivityChat nor message_inbox is on top. Even then,
                        // pref_notifi_all set to "yes" suppresses it.
                        if (!Util.isMyApplicationTaskOnTop(getActivity()) || (!MainActivityChat.IS_ON_TOP && !message_inbox.IS_ON_TOP)) {
                            if (session.readList("pref_notifi_all") != null) {
                                if (!session.readList("pref_notifi_all").equals("yes")) {
                                    sendNotification(data);
                                    Log.i("LOG", "--> type 2");
                                }
                            } else {
                                sendNotification(data);
                                Log.i("LOG", "--> type 2");
                            }
                        }

                    }
                    // The receipt Message swaps the payload's ids. userFrom receives "userTo_id"
                    // and userTo receives "userFrom_id", so the Message is addressed from the
                    // reader back to the original sender.
                    if (Integer.parseInt(data.getString("status")) == 2 || Integer.parseInt(data.getString("status")) == 3 && data.getString("id") != null) {
                        Log.i("MESSAGE_KEY_STATUS2", "-->" + data.getString("userTo_id") + " - " + data.getString("userFrom_id"));


                        Message m = new Message();
                        m.setId(Integer.parseInt(data.getString("id")));
                        m.setUserFrom(new User());
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userTo_id")));
                        m.setUserTo(new User());
                        m.getUserTo().setId(Integer.parseInt(data.getString("userFrom_id")));

                        // The cached list is updated only while the chat screen is not showing,
                        // and it is loaded under the reader's id.
                        if (!MainActivityChat.IS_ON_TOP && data.getString("userTo_id") != null) {
                            mList = session.readListChat("br.com.elmevan.yzzii.LIST_KEY_" + data.getString("userTo_id"));
                            Log.i("!MainActivityChat.IS_ON_TOP", " MESSAGE_WAS_READ_CODE " + 0);
                            // getItemListPosition locates m in the cached list, and -1 is treated
                            // as not found.
                            int position = AndroidUtilities.getItemListPosition(mList, m);

                            // The receipt is applied only when the original sender, now m's
                            // userTo, is the logged-in user.
                            if (id_From == m.getUserTo().getId()) {
                                // An entry changes only if it was found, is still unread (0), and
                                // its recipient id matches "userTo_id". Entries already marked
                                // read are left alone, and the write-back touches that one
                                // position.
                                if (position > -1 && mList.get(position).getWasRead() == 0 && mList.get(position).getUserTo().getId() == Integer.parseInt(data.getString("userTo_id"))) { // a mensagem foi lida
                                    mList.get(position).setWasRead(1);
                                    session.updateListChat(mList, "br.com.elmevan.yzzii.LIST_KEY_" + data.getString("userTo_id"), position);
                                    Log.i("!MainActivityChat.IS_ON_TOP", " MESSAGE_WAS_READ_CODE " + 1);
                                }
                            }
                        }
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                    }
                    Log.i("MESSAGE_TYPING", "--> MESSAGE_TYPING" + data.getString("status") + "-" + data.getString("userTo_id") + "-" + id_From);
                    // Typing and presence events count only when "userTo_id" equals the local
                    // user's id.
                    if (Integer.parseInt(data.getString("status")) == 4 || Integer.parseInt(data.getString("status")) == 5) {
                        if (data != null) {
                            if (Integer.parseInt(data.getString("userTo_id")) == id_From) {
                                long timestamp_typing;
                                // A null or empty timestamp is taken as 0, and the age check below
                                // then drops the event.
                                if(data.getString("timestamp") != null && !data.getString("timestamp").equals("")) {
                                    timestamp_typing = Long.parseLong(data.getString("timestamp"));
                                }else{
                                    timestamp_typing = 0;
                                }
                                // Integer division truncates to whole seconds. A gap of 89,999 ms
                                // gives 89 and passes, and 90,000 ms gives 90 and is dropped.
                                // When the timestamp is missing it is taken as 0, so the gap is
                                // the whole wall-clock time and the event is dropped.
                                if (((time_now - timestamp_typing) / 1000) < 90L) {
                                    Log.i("status 4", "--> MESSAGE_TYPING");
                                    Message m = new Message();
                                    m.setUserFrom(new User());
                                    m.getUserFrom().setId(Integer.parseInt(data.getString("userTo_id"))); // quem esta enviando
                                    m.setUserTo(new User());
                                    m.getUserTo().setId(Integer.parseInt(data.getString("userFrom_id"))); // quem está recebendo
                                    // typing "1" marks the user as typing. Any other value marks
                                    // them as not typing. Both paths store the payload timestamp
                                    // and "cod_status".
                                    if (data.getString("typing").equals("1")) {
                                        Log.i("status 4", "--> MESSAGE_TYPING -true");
                                        m.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                                        m.getUserTo().setIsTyping(true);
                                        m.getUserTo().setStatus(data.getString("cod_status"));
                                    } else {
                                        m.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                                        m.getUserTo().setIsTyping(false);
                                        m.getUserTo().setStatus(data.getString("cod_status"));
                                        Log.i("status 4", "--> MESSAGE_TYPING -false");
                                    }
                                    if (data.getString("timestamp") != null) {
                                        m.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                                    } else {
                                        m.getUserTo().setTimestamp(new Date().getTime());
                                    }
                                    data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                                }

                                // The status 5 timestamp update sits outside the 90-second check,
                                // so it runs even when a stale event was dropped above. It needs a
                                // parseable "timestamp".
                                if(Integer.parseInt(data.getString("status")) == 5){
                                    session.updateTimestampUser(data.getString("userFrom_id"), "MESSAGES_SUMMARY_KEY", Long.parseLong(data.getString("timestamp")));
                                    Log.i("updateTimestampUser","--> on");
                                }
                            }
                        }
                    }
                    // Status 10 builds a sender-only Message and calls sendNotification with no
                    // preference or foreground check.
                    if (Integer.parseInt(data.getString("type")) == 2 && Integer.parseInt(data.getString("status")) == 10) {
                        Message m = new Message();
                        m.setUserFrom(new User());
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userFrom_id")));
                        m.getUserFrom().setNickname(data.getString("userFrom_nickname"));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        m.getUserFrom().setTimestamp(Long.parseLong(data.getString("timestamp")));
                        m.getUserFrom().setTypeMsg(data.getString("userType"));
                        Log.d("LOG", "setTypeMsg" + 1 + data.getString("userType"));
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                        // Create a notification

                        sendNotification(data);

                    }
                    // Foreground dispatch. When the app is on top and a chat screen is showing, a
                    // PushMessage with a listener label and a code is posted on the default
                    // EventBus. MainActivityChat takes precedence over message_inbox.
                    if (Util.isMyApplicationTaskOnTop(getActivity()) && (MainActivityChat.IS_ON_TOP || message_inbox.IS_ON_TOP)) {
                        PushMessage pushMessage = new PushMessage();
                        if (MainActivityChat.IS_ON_TOP) {
                            Log.i("LOG", "--> IS_ON_TOP");
                            // Codes for the chat screen by status: 1 gives 9986, 2 gives 9987, 3
                            // gives 9988, 4 gives 9989, 5 gives 9911 and 10 gives 9911444. For any
                            // other status the PushMessage is still posted, with no label, code or
                            // bundle set.
                            if (Integer.parseInt(data.getString("status")) == 1) {
                                Log.i("PushMessage", "MainActivityChat.IS_ON_TOP");

                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9986);
                                pushMessage.setBundle(data);
                            } else if (Integer.parseInt(data.getString("status")) == 2) {
                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9987);
                                pushMessage.setBundle(data);
                            } else if (Integer.parseInt(data.getString("status")) == 3) {
                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9988);
                                pushMessage.setBundle(data);
                            } else if (Integer.parseInt(data.getString("status")) == 4) {// Received message
                                Log.i("LOG", "--> MESSAGE_TYPING" + "-1");
                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9989);
                                pushMessage.setBundle(data);
                            }  else if (Integer.parseInt(data.getString("status")) == 5) {// Received message
                                Log.i("LOG", "--> MESSAGE_ONLINE" + "-1");

                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9911);
                                pushMessage.setBundle(data);
                            } else if (Integer.parseInt(data.getString("status")) == 10) {
                                Log.i("LOG", "A-->" + " shake");
                                pushMessage.setListenerLabel(MainActivityChat.class.getName());
                                pushMessage.setCode(9911444);
                                pushMessage.setBundle(data);
                            }


                        } else if (message_inbox.IS_ON_TOP) {
                            // message_inbox handles statuses 1, 4, 5 and 10 with the same codes as
                            // the chat screen. Status 10 is labelled with MainActivity's class
                            // name rather than message_inbox.
                            if (Integer.parseInt(data.getString("status")) == 1) {
                                Log.i("LOG", "A--> NEW_MESSAGE_CODE" + message_inbox.class.getName());
                                pushMessage.setListenerLabel(message_inbox.class.getName());
                                pushMessage.setCode(9986);
                                pushMessage.setBundle(data);
                            }
                            if (Integer.parseInt(data.getString("status")) == 4) {

                                Log.i("LOG", "A-->" + " MESSAGE_TYPING");
                                pushMessage.setListenerLabel(message_inbox.class.getName());
                                pushMessage.setCode(9989);
                                pushMessage.setBundle(data);
                            }
                            if (Integer.parseInt(data.getString("status")) == 5) {
                                Log.i("LOG", "A--> MESSAGE_ONLINE");
                                pushMessage.setListenerLabel(message_inbox.class.getName());
                                pushMessage.setCode(9911);
                                pushMessage.setBundle(data);

                            }
                            if (Integer.parseInt(data.getString("status")) == 10) {
                                Log.i("LOG", "A-->" + " shake");
                                pushMessage.setListenerLabel(MainActivity.class.getName());
                                pushMessage.setCode(9911444);
                                pushMessage.setBundle(data);
                            }

                        }
                        EventBus.getDefault().post(pushMessage);
                    }
                }
                // Type 4 covers group messages and membership changes, all told apart by "status".
                // The counter step and message caching run for every status before the
                // status-specific blocks.
                if (Integer.parseInt(data.getString("type")) == 4) {

                    count_notify1 = session.readList("notifiy_00019901_M");
                    if(count_notify1 != null) {
                        counter = Integer.parseInt(count_notify1)+1;
                        session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                    }else{
                        counter = 1;
                        session.writeList(String.valueOf(counter), "notifiy_00019901_M");
                    }
                    Log.i("teste3434343", "-" + counter);


                    // "idMessenger", "status" and "iduser" must parse as ints and "timestamp" as a
                    // long. The message records the group id, and "iduser" is used both as the
                    // sender's id and through setMUserBan.
                    Message m = new Message();
                    m.setId(Integer.parseInt(data.getString("idMessenger")));
                    m.setMessage(data.getString("message"));
                    m.setUserType(data.getString("userType"));
                    m.setRegTime(new Date().getTime());
                    m.setStatusM(Integer.parseInt(data.getString("status")));
                    m.setId_group(data.getString("idgroup"));
                    m.setMUserBan(Integer.parseInt(data.getString("iduser")));
                    if (data.getString("title_audio") != null) {
                        m.setTitleMusic(AndroidUtilities.decodeString(data.getString("title_audio")));
                        m.setDurationMusci(AndroidUtilities.decodeString(data.getString("duration_audio")));
                    }
                    m.setUserFrom(new User());
                    m.getUserFrom().setId(Integer.parseInt(data.getString("iduser")));
                    m.getUserFrom().setNickname(data.getString("nameFrom"));
                    m.getUserFrom().setthumbUser(data.getString("large_icon"));
                    m.getUserFrom().setTimestamp(Long.parseLong(data.getString("timestamp")));

                    m.getUserFrom().setNotificationConf(new NotificationConf());

                    // With no "iduserTo", the recipient stands for the group itself, using the
                    // group's name, icon and numeric id.
                    if (data.getString("iduserTo") != null) {
                        m.setUserTo(new User());
                        m.getUserTo().setNickname(data.getString("nameTo"));
                    }else{
                        m.setUserTo(new User());
                        m.getUserTo().setNickname(data.getString("subtitle"));
                        m.getUserTo().setthumbUser(data.getString("small_icon"));
                        m.getUserTo().setId(Integer.parseInt(data.getString("idgroup")));
                        m.getUserTo().setTimestamp(Long.parseLong(data.getString("timestamp")));
                    }

                    LinkedList<Message> ll = new LinkedList<Message>();
                    ll.add(m);
                    // The group message is cached as a one-element list under "GROUP_KEY_" plus
                    // the group id.
                    session.writeListChat(ll, "GROUP_KEY_" + data.getString("idgroup"));

                    data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY_GROUP", m);

                    // The notify-and-feed block runs when the app task is not on top, or when
                    // status is "1" and neither GroupActivity nor message_inbox is showing, and in
                    // both cases only when status is not "8" or "2". A status "1" arriving in the
                    // background enters the block, while a status "5" arriving while the app is on
                    // top does not.
                    if ((!Util.isMyApplicationTaskOnTop(getActivity()) || (!GroupActivity.IS_ON_TOP && !message_inbox.IS_ON_TOP && data.getString("status").equals("1"))) && !data.getString("status").equals("8") && !data.getString("status").equals("2")) {
                        // There are two levels of opt-out. A global pref_notifi_groups of "yes"
                        // suppresses every group, and otherwise pref_notifi_groups_my_ plus the
                        // trimmed group id set to "yes" suppresses just that group. The feed
                        // update below runs whichever way the preferences are set.
                        if (session.readList("pref_notifi_groups") != null) {
                            if (!session.readList("pref_notifi_groups").equals("yes")) {
                                if (session.readList("pref_notifi_groups_my_" + data.getString("idgroup").trim()) != null) {
                                    if (!session.readList("pref_notifi_groups_my_" + data.getString("idgroup").trim()).equals("yes")) {
                                        sendNotification(data);
                                    }
                                } else {
                                    sendNotification(data);
                                }
                            }
                        } else {
                            if (session.readList("pref_notifi_groups_my_" + data.getString("idgroup").trim()) != null) {
                                if (!session.readList("pref_notifi_groups_my_" + data.getString("idgroup").trim()).equals("yes")) {
                                    sendNotification(data);
                                }
                            } else {
                                sendNotification(data);
                            }
                        }

                        Log.i("LOG", "sendNotification GroupActivity" + 1 + " - " + data.getString("userType"));
                        groupsData_L.group_last_msg = m.getMessage();
                        groupsData_L.group_img = data.getString("small_icon");
                        groupsData_L.group_name = data.getString("subtitle");
                        // The group's unread count in the feed is the stored count plus one. A
                        // group showing 3 is rewritten with 4.
                        groupsData_L.group_notifi = session.getCounterNotifyGroups(Long.parseLong(data.getString("idgroup")), "my_feed_002") + 1;
                        groupsData_L.group_time = String.valueOf(new Date().getTime());
                        groupsData_L.group_id = Integer.parseInt(data.getString("idgroup"));
                        groupsData_L.timestamp = String.valueOf(new Date().getTime());
                        groupsData_L.group_members = 1;
                        if (data.getString("userType").equals("TXT")) {
                            m.getUserFrom().setLastMsgUser(data.getString("message"));
                            groupsData_L.group_last_msg = data.getString("message");
                        } else {
                            groupsData_L.group_last_msg = getString(R.string.text_live_0075);
                        }

                        // The old feed entry is removed by the recipient id and again by the group
                        // id before the refreshed entry is written.
                        session.removeListGroupUser(m.getUserTo().getId(), "my_feed_002");

                        LinkedList<dataGroups> lln = new LinkedList<>();
                        lln.add(groupsData_L);

                        session.removeListGroupUser(Long.parseLong(data.getString("idgroup")), "my_feed_002");
                        session.updateListGroupUser(lln, "my_feed_002");

                        // Applies the badge with counter, which the increment at the start of this
                        // block already raised for this push.
                        if(counter > 0) {
                            applyCount(counter);
                            Log.i("LOG", "--> counterBBBBBB" + counter);
                        }

                    }

                    // Status 9 adds a feed entry with an unread count of 1 while the inbox is not
                    // showing. It reuses the "TXT" rule for the preview text.
                    if (!message_inbox.IS_ON_TOP && data.getString("status").equals("9")) {
                        Log.i("adicionado", "-" + data.getString("status"));
                        groupsData_L.group_last_msg = getString(R.string.text_members_grupos_0010001004);
                        groupsData_L.group_img = data.getString("small_icon");
                        groupsData_L.group_name = data.getString("subtitle");
                        groupsData_L.group_notifi = 1;
                        groupsData_L.group_time = String.valueOf(new Date().getTime());
                        groupsData_L.group_id = Integer.parseInt(data.getString("idgroup"));
                        groupsData_L.timestamp = String.valueOf(new Date().getTime());
                        groupsData_L.group_members = 1;
                        if (data.getString("userType").equals("TXT")) {
                            m.getUserFrom().setLastMsgUser(data.getString("message"));
                            groupsData_L.group_last_msg = data.getString("message");
                        } else {
                            groupsData_L.group_last_msg = getString(R.string.text_live_0075);
                        }
                        LinkedList<dataGroups> lln = new LinkedList<>();
                        lln.add(groupsData_L);
                        session.updateListGroupUser(lln, "my_feed_002");
                    }

                    // Status 3 aimed at the local user removes the group from the feed and drops
                    // the user's messages from the group cache. The comparison is done as text
                    // against id_From.
                    if (data.getString("status").equals("3") && data.getString("iduserTo").equalsIgnoreCase(String.valueOf(id_From))) {
                        Log.i("removido", "-" + data.getString("status"));
                        session.removeListGroupUser(Long.parseLong(data.getString("idgroup")), "my_feed_002");
                        session.removeListGroupUserMessage(Long.parseLong(data.getString("iduserTo")), "GROUP_KEY_" + Long.parseLong(data.getString("idgroup")), data.getString("idgroup"));
                    }

                    // Status 3 or 4 also clears the named user's messages from the group cache
                    // whoever that user is, so a removal aimed at the local user clears the cache
                    // twice.
                    if (data.getString("status").equals("3") || data.getString("status").equals("4")) {
                        Log.i("removido", "-GROUP_KEY_" + Long.parseLong(data.getString("idgroup")));
                        session.removeListGroupUserMessage(Long.parseLong(data.getString("iduserTo")), "GROUP_KEY_" + Long.parseLong(data.getString("idgroup")), data.getString("idgroup"));
                    }

                    // Status 4 aimed at the local user removes the group from the feed and drops
                    // the cached messages, just as status 3 does.
                    if (data.getString("status").equals("4") && data.getString("iduserTo").equalsIgnoreCase(String.valueOf(id_From))) {
                        Log.i("banido", "-" + data.getString("status"));
                        session.removeListGroupUser(Long.parseLong(data.getString("idgroup")), "my_feed_002");
                        session.removeListGroupUserMessage(Long.parseLong(data.getString("iduserTo")), "GROUP_KEY_" + Long.parseLong(data.getString("idgroup")), data.getString("idgroup"));
                    }

                    // Status 6 removes a single cached message, identified by "idMessenger", which
                    // must be non-empty.
                    if (data.getString("status").equals("6") && !data.getString("idMessenger").equals("")) {
                        Log.i("remnovemsg", "-" + data.getString("status"));
                        session.removeMsgGroupUserMessage(Long.parseLong(data.getString("iduserTo")), "GROUP_KEY_" + Long.parseLong(data.getString("idgroup")), data.getString("idMessenger"));
                    }


                    // Only status "1" is forwarded to a group screen on top. GroupActivity
                    // receives code 9986 and message_inbox receives 998688.
                    if (Util.isMyApplicationTaskOnTop(getActivity())) {
                        if (data.getString("status").equals("1") && (GroupActivity.IS_ON_TOP || message_inbox.IS_ON_TOP)) {
                            PushMessage pushMessage = new PushMessage();
                            if (GroupActivity.IS_ON_TOP) {
                                Log.i("LOG", "--> GroupActivity IS_ON_TOP");
                                pushMessage.setListenerLabel(GroupActivity.class.getName());
                                pushMessage.setBundle(data);
                                if (Integer.parseInt(data.getString("status")) == 1) {
                                    pushMessage.setCode(9986);
                                    EventBus.getDefault().post(pushMessage);
                                }
                            } else if (message_inbox.IS_ON_TOP) {
                                if (Integer.parseInt(data.getString("status")) == 1) {
                                    Log.i("LOG", "A--> message_inbox NEW_MESSAGE_CODE_GROUP" + message_inbox.class.getName());
                                    pushMessage.setListenerLabel(message_inbox.class.getName());
                                    pushMessage.setCode(998688);
                                    pushMessage.setBundle(data);
                                    EventBus.getDefault().post(pushMessage);
                                }
                            }

                        }
                    }
                }

                // Type 6 handles contact events by status. Status 1 notifies and increments the
                // pending count in "COD_ADD_FRIENDS", 2 notifies, and 3 deletes the sender's chat
                // row without notifying.
                if (Integer.parseInt(data.getString("type")) == 6) {

                    Message m = new Message();
                    Log.d("LOG", "pushMessage" + "name" + data.getString("userFrom_nickname"));
                    if (data.getString("status").equals("1")) {
                        m.setUserFrom(new User());
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userFrom_id")));
                        m.getUserFrom().setNickname(data.getString("userFrom_nickname"));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        Log.d("LOG", "pushMessage" + data.getString("type") + "-" + 1);
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                        // Create a notification
                        sendNotification(data);

                        // With the app on top, status 1 is posted with code 992771552 and counted
                        // only when MainActivity is showing. With another screen on top it is
                        // neither posted nor counted.
                        if (Util.isMyApplicationTaskOnTop(getActivity())) {
                            if (MainActivity.IS_ON_TOP) {
                                PushMessage pushMessage = new PushMessage();
                                Log.i("LOG", "--> IS_ON_TOP");
                                if (Integer.parseInt(data.getString("status")) == 1) {
                                    Log.i("PushMessage", "MainActivityChat.IS_ON_TOP");
                                    pushMessage.setListenerLabel(MainActivity.class.getName());
                                    pushMessage.setCode(992771552);
                                    pushMessage.setBundle(data);

                                    EventBus.getDefault().post(pushMessage);
                                    Log.d("LOG", "pushMessageMainActivity" + "-" + 1);
                                    if (session.readList("COD_ADD_FRIENDS") != null) {
                                        int counter_pending = Integer.parseInt(session.readList("COD_ADD_FRIENDS"));
                                        counter_pending = counter_pending + 1;
                                        session.writeList(String.valueOf(counter_pending), "COD_ADD_FRIENDS");
                                    } else {
                                        session.writeList("1", "COD_ADD_FRIENDS");
                                    }
                                }
                            }
                        } else {
                            // Outside the foreground, the pending count goes up by one, or is
                            // written as "1" when absent, and sendNotification runs again with the
                            // same data.
                            Log.d("LOG", "pushMessageMainActivity" + "-" + 1);
                            if (session.readList("COD_ADD_FRIENDS") != null) {
                                int counter_pending = Integer.parseInt(session.readList("COD_ADD_FRIENDS"));
                                counter_pending = counter_pending + 1;
                                session.writeList(String.valueOf(counter_pending), "COD_ADD_FRIENDS");
                            } else {
                                session.writeList("1", "COD_ADD_FRIENDS");
                            }
                            sendNotification(data);
                        }
                    }

                    // friends yes
                    if (data.getString("status").equals("2")) {
                        m.setUserFrom(new User());
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userFrom_id")));
                        m.getUserFrom().setNickname(data.getString("userFrom_nickname"));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        Log.d("LOG", "setTypeMsg" + 1 + data.getString("userType"));
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                        Log.d("LOG", "pushMessageMainActivity" + "-" + 1);
                        // Create a notification
                        sendNotification(data);

                    }
                    // friends NOT
                    if (data.getString("status").equals("3")) {
                        m.setUserFrom(new User());
                        m.getUserFrom().setId(Integer.parseInt(data.getString("userFrom_id")));
                        m.getUserFrom().setNickname(data.getString("userFrom_nickname"));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        Log.d("LOG", "setTypeMsg" + 1 + data.getString("userType"));
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);
                        Log.d("LOG", "pushMessageMainActivity" + "-" + 1);
                        // A rejected friend request, status "3", deletes the chat row for that
                        // sender and shows no notification; the table may not exist yet.
                        dbHelper.checkTable(getActivity(), "CHAT_USERSNew");
                        dbHelper.deleteChat(data.getString("userFrom_id"), "CHAT_USERSNew");
                    }
                }

                // Type 12 is handled only while the app is on top and GroupActivity is showing.
                // The group id travels as the PushMessage's message with code 32476198, and a
                // notification follows.
                if (Util.isMyApplicationTaskOnTop(getActivity())) {
                    if (Integer.parseInt(data.getString("type")) == 12 && GroupActivity.IS_ON_TOP) {

                        Message m = new Message();
                        m.setUserFrom(new User());
                        m.getUserFrom().setNickname(AndroidUtilities.decodeString(data.getString("nameFrom")));
                        m.getUserFrom().setthumbUser(data.getString("large_icon"));
                        m.getUserFrom().setStatus(data.getString("status"));
                        data.putParcelable("br.com.elmevan.yzzii.MESSAGE_KEY", m);

                        PushMessage pushMessage = new PushMessage();
                        Log.i("LOG", "--> GroupActivity entrou alguem ");
                        pushMessage.setListenerLabel(GroupActivity.class.getName());
                        pushMessage.setBundle(data);
                        pushMessage.setMessage(data.getString("idgroup"));
                        pushMessage.setCode(32476198);
                        EventBus.getDefault().post(pushMessage);

                        sendNotification(data);

                    }
                }
            }

        }
    }

    /**
     * Builds and posts the notification for a Bundle that onMessageReceived has already processed.
     * It relies on dbHelper and on the text fields the caller set. The target intent and text are
     * chosen by type, the look by type and status, and the sound or vibration by the ringer mode.
     */
    public void sendNotification(Bundle data) {

        Log.i("LOG", "sendNotification" + " ..." + data.getString("type"));
        noBuilder = new NotificationCompat.Builder(this);
        // MainActivity is the default target. Types without their own intent branch, such as 12,
        // open MainActivity without extras.
        intent = new Intent(this, MainActivity.class);
        // Initializing Notification
        int cod_call_beep = 0;

        // The type checks are separate ifs, not else-ifs. Each matching branch overwrites intent,
        // contentTitle, contentText and cod_call_beep, and the last match wins.
        if (Integer.parseInt(data.getString("type")) == 6) {
            Log.i("LOG", "sendNotification" + " ..." + "name" + AndroidUtilities.decodeString(data.getString("userFrom_nickname")));
            // Type 6 opens MainActivity, and the title is the decoded sender nickname. Its body
            // text is chosen further down by status.
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cod_call_beep = 0;

            contentTitle = AndroidUtilities.decodeString(data.getString("userFrom_nickname"));
        }

        if (Integer.parseInt(data.getString("type")) == 1) {
            // Type 1 opens the group details screen, and the extras come from "key1", "imggroup",
            // "title" and "countmembers".
            intent = new Intent(this, GroupActivity_about.class);
            intent.putExtra("id_group", data.getString("key1"));
            intent.putExtra("img_group", data.getString("imggroup"));
            intent.putExtra("title_group", data.getString("title"));
            intent.putExtra("count_members", data.getString("countmembers"));
            // Clear back stack to home activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cod_call_beep = 1;
        }

        // Type 2 opens the chat screen. mUser carries the local id and mUserTo the sender's id. A
        // single tokenTo object, holding the token, timestamp, status and decoded status message,
        // is stored under five different keys. "timestamp" must parse as a long.
        if (Integer.parseInt(data.getString("type")) == 2) {
            mUser = new User();
            mUserTo = new User();
            tokenTo = new User();
            nameUserTo = new User();

            Log.i("putParcelable", data.getString("userFrom_id"));
            mUser.setId(id_From);
            mUserTo.setId(Integer.parseInt(data.getString("userFrom_id")));
            tokenTo.setRegistrationId(data.getString("token_from"));
            nameUserTo.setNickname(AndroidUtilities.decodeString(data.getString("userFrom_nickname")));
            tokenTo.setTimestamp(Long.parseLong(data.getString("timestamp")));
            tokenTo.setStatus(data.getString("cod_status"));
            tokenTo.setlastMessage(AndroidUtilities.decodeString(data.getString("message_user")));

            Bundle bundle = new Bundle();
            bundle.putParcelable("STATUS", tokenTo);
            bundle.putParcelable("MESSAGE", tokenTo);
            bundle.putParcelable("USER_KEY", mUser);
            bundle.putParcelable("USER_TO_KEY", mUserTo);
            bundle.putParcelable("NAME_TO", nameUserTo);
            bundle.putParcelable("TOKEN_TO", tokenTo);
            bundle.putParcelable("FIRST_TIME_KEY", tokenTo);

            intent = new Intent(this, MainActivityChat.class);
            intent.putExtras(bundle);
            // Clear back stack to home activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentText = data.getString("message");
            contentTitle = AndroidUtilities.decodeString(data.getString("userFrom_nickname"));
            cod_call_beep = 1;
        }
        //Group
        if (Integer.parseInt(data.getString("type")) == 4) {
            Log.i("LOG", "sendNotification");
            // Only the extras of intentGroup are used. putExtras copies them into intent, whose
            // target stays the MainActivity set at the start of the method.
            Intent intentGroup = new Intent(this, GroupActivity.class);
            intentGroup.putExtra("id_group", String.valueOf(data.getString("idgroup")));
            intentGroup.putExtra("img_group", String.valueOf(data.getString("small_icon")));
            intentGroup.putExtra("title_group", String.valueOf(data.getString("subtitle")));
            intentGroup.putExtra("count_members", "1");
            // Clear back stack to home activity
            intent.putExtras(intentGroup);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentText = data.getString("message");
            contentTitle = data.getString("subtitle");

            cod_call_beep = 1;
        }

        // With a fixed request code and FLAG_UPDATE_CURRENT, an existing PendingIntent for an
        // equal intent is reused and its extras are replaced by this call's.
        int requestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This is picture to be shown in notification panel
        Bitmap img1 = null;
        try {
            // Picasso's get() loads the image synchronously on the calling thread. On IOException,
            // img1 stays null and the notification gets no large icon.
            img1 = Picasso.with(getBaseContext())
                    .load(data.getString("large_icon"))
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("LOG", "--> large_icon" + data.getString("large_icon"));
        // Type 6 uses one string resource for status 1 and another for status 2. The title is the
        // contentTitle set above.
        if (Integer.parseInt(data.getString("type")) == 6 && Integer.parseInt(data.getString("status")) == 1) {
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(getString(R.string.text_live_0046));
            noBuilder.setContentTitle(contentTitle);
            noBuilder.setAutoCancel(true);
            noBuilder.setLargeIcon(img1);
            noBuilder.setContentIntent(pendingIntent);
            cod_call_beep = 0;
        }

        if (Integer.parseInt(data.getString("type")) == 6 && Integer.parseInt(data.getString("status")) == 2) {
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(getString(R.string.text_live_0047));
            noBuilder.setContentTitle(contentTitle);
            noBuilder.setAutoCancel(true);
            noBuilder.setLargeIcon(img1);
            noBuilder.setContentIntent(pendingIntent);
            cod_call_beep = 0;
        }

        // Types 2 and 4 show contentText and contentTitle, which both this method and
        // onMessageReceived may have written.
        if (Integer.parseInt(data.getString("type")) == 2 || Integer.parseInt(data.getString("type")) == 4) {
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(contentText);
            noBuilder.setContentTitle(contentTitle);
            noBuilder.setAutoCancel(true);
            noBuilder.setLargeIcon(img1);
            noBuilder.setContentIntent(pendingIntent);
            cod_call_beep = 1;
        }
        // Type 1 uses title2 and subtitle2 from onMessageReceived and sets no large icon.
        if (Integer.parseInt(data.getString("type")) == 1) {
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(subtitle2);
            noBuilder.setContentTitle(title2);
            noBuilder.setAutoCancel(true);
            noBuilder.setContentIntent(pendingIntent);
            cod_call_beep = 1;
        }

        // Status 10 comes after the general type 2 block, so it overrides that block's text and
        // sets beep code 3. The text is the title followed by a string resource.
        if (Integer.parseInt(data.getString("type")) == 2 && Integer.parseInt(data.getString("status")) == 10) {
            Log.i("LOG", "--> notification" + "-" + data.getString("userFrom_nickname") + "-" + Integer.parseInt(data.getString("status")));
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(contentTitle + " " + getString(R.string.text_live_0043));
            noBuilder.setContentTitle(contentTitle);
            noBuilder.setAutoCancel(true);
            noBuilder.setLargeIcon(img1);
            noBuilder.setContentIntent(pendingIntent);
            cod_call_beep = 3;
        }
        // Type 12 shows who joined the group, with beep code 2 and no vibration below.
        if (Integer.parseInt(data.getString("type")) == 12) {
            noBuilder.setSmallIcon(R.mipmap.ic_launcher_new);
            noBuilder.setContentText(getString(R.string.text_group_joined));
            noBuilder.setContentTitle(AndroidUtilities.decodeString(data.getString("nameFrom")));
            noBuilder.setAutoCancel(true);
            noBuilder.setLargeIcon(img1);
            noBuilder.setContentIntent(pendingIntent);
            // Beep code 2 selects its own asset in playBeep.
            cod_call_beep = 2;
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        dbHelper.checkTable(getActivity(), "CHAT_FAVORITE");
        // In vibrate mode, every type except 12 gets the pattern and high priority. Android reads
        // the pattern as a 1000 ms delay, then 1000 ms of vibration, 1000 ms off, 1000 ms on and
        // 1000 ms off. In normal mode the beep always plays, and type 12 still gets high priority
        // without vibration. In silent mode neither branch runs.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            if (Integer.parseInt(data.getString("type")) != 12) {
                noBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                noBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        } else if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            playBeep(cod_call_beep);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (Integer.parseInt(data.getString("type")) != 12) {
                noBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            }
            noBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        noBuilder.setCategory(Notification.CATEGORY_MESSAGE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so each one replaces the previous and at most one from
        // this service is shown at a time.
        notificationManager.notify(0, noBuilder.build());

        // Applies the badge with counter as it stands when the notification is posted.
        if(counter > 0) {
            applyCount(counter);
            Log.i("LOG", "--> counterBBBBBB" + counter);
        }
    }

    /**
     * Returns a persistent, increasing id kept as text under "KEYID_MSG". A stored "7" returns 8
     * and stores "8". When nothing is stored it writes "1" and returns 1. It needs session to have
     * been assigned by onMessageReceived, and a non-numeric stored value makes parseInt throw.
     */
    public int get_Key_IDMSG() {
        String int_at;
        int counter_I;
        if (session.readList("KEYID_MSG") != null) {
            int_at = session.readList("KEYID_MSG");
            counter_I = Integer.parseInt(int_at) + 1;
            session.writeList(String.valueOf(counter_I), "KEYID_MSG");
            Log.i("LOG", "--> counter_I" + " 1-" + counter_I);
        } else {
            int_at = "1";
            session.writeList(int_at, "KEYID_MSG");
            counter_I = 1;
            Log.i("LOG", "--> counter_I" + " 2-" + counter_I);
        }
        return counter_I;
    }

    /**
     * Caches a sender's incoming messages under a key built from the sender's id.
     */
    private void callUpdateMessageWasReadN(LinkedList<Message> messages, String id) {
        if (!messages.isEmpty()) {
            // This key must build the same string as the readListChat key
            // "br.com.elmevan.yzzii.LIST_KEY_" + id used for read receipts, or the two would
            // address different caches. An empty list is not written.
            session.writeListChat(messages, "br.com.elmevan.yzzii.LIST_KEY" + "_" + id);
        }
    }

    /**
     * Plays one short notification sound from the app's assets. Codes 0 to 3 each pick an asset,
     * and any other code keeps the array's initial entry, which is the same file as code 1. Each
     * call uses its own MediaPlayer.
     */
    public void playBeep(int cod) {
        MediaPlayer m;

        final String[] URL_beep = {"mp3/AUD-20180531-WA0006.mp3"};

        m = new MediaPlayer();
        try {
            if (m.isPlaying()) {
                m.stop();
                m.release();
            }
            AssetFileDescriptor descriptor;
             switch (cod){
                 case 0:
                     URL_beep[0] = "mp3/AUD-20180531-WA0007.mp3";
                     break;
                 case 1:
                     URL_beep[0] = "mp3/AUD-20180531-WA0006.mp3";
                     break;
                 case 2:
                     URL_beep[0] = "mp3/AUD-20180531-WA0005.mp3";
                     break;
                 case 3:
                     URL_beep[0] = "mp3/AUD-20180531-WA0004.mp3";
                     break;
             }

            // openFd works only for assets stored uncompressed in the package. Any exception it or
            // the player throws lands in the catch, which releases the player.
            descriptor = getAssets().openFd(URL_beep[0]);
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor may be closed once setDataSource has returned, because MediaPlayer
            // keeps its own reference.
            descriptor.close();

            // prepare() runs synchronously, so the asset is loaded before start() is called.
            m.prepare();
            m.setVolume(1f, 1f);
            m.setLooping(false);
            // The player releases itself when playback ends, since no field keeps a reference to
            // it.
            m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            m.start();
        } catch (Exception e) {
            e.printStackTrace();
            m.release();
        }

    }

    /**
     * Sets the launcher badge through ShortcutBadger, with the service itself as the Context.
     */
    public void applyCount(int count) {
        ShortcutBadger.applyCount(this.getActivity(), count);
    }

    /**
     * Returns the service itself. It is passed as the Context to DBController, Util and
     * ShortcutBadger.
     */
    public GCMPushReceiverService getActivity() {
        return this;
    }
}
