/*
 * Sends pushes through Host.push, which starts GCMPushReceiverService with the payload as extras
 * and waits for it to stop itself. The tests then check what each push leaves behind:
 * SessionManager lists and prefs, DBController tables, posted notifications, EventBus events,
 * sounds and vibration. The "type" key selects the kind of push. Type 2 is chat, with status 1 for
 * a message, 2 for a receipt, 4 for typing, 5 for online and 10 for a shake. Type 1 is a group
 * invite, 4 a group message, 6 a friend request and 12 a join. User 1 is logged in before each
 * test, and several tests also set the mute prefs, the static IS_ON_TOP flags and the task the
 * activity manager reports as on top.
 */
package br.com.elmevan.yzzii;

import static br.com.elmevan.yzzii.Host.b64;
import static br.com.elmevan.yzzii.Host.notifications;
import static br.com.elmevan.yzzii.Host.onTop;
import static br.com.elmevan.yzzii.Host.opens;
import static br.com.elmevan.yzzii.Host.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import br.com.elmevan.yzzii.adapters.Message;
import br.com.elmevan.yzzii.chat.MainActivityChat;
import br.com.elmevan.yzzii.domain.GCMPushReceiverService;
import br.com.elmevan.yzzii.domain.PushMessage;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.utils.DBController;
import br.com.elmevan.yzzii.utils.SessionManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Each push type delivered through the GCM stand-in, as GCM starts the service. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    /**
     * The session key under which the cached chat with user 7 is read back.
     */
    private static final String CHAT_7 = "br.com.elmevan.yzzii.LIST_KEY_7";
    /**
     * The bundle key under which events and extras carry a Message.
     */
    private static final String MESSAGE_KEY = "br.com.elmevan.yzzii.MESSAGE_KEY";
    private SessionManager session;
    private DBController db;

    /**
     * Some tests set the static IS_ON_TOP flags to true, so both are cleared here before every
     * test, together with logging in user 1.
     */
    @Before
    public void logIn() {
        session = new SessionManager(Host.app());
        session.createIdUser("1");
        db = new DBController(Host.app());
        MainActivityChat.IS_ON_TOP = false;
        GroupActivity.IS_ON_TOP = false;
    }

    /** A chat message from Ana (7) to the logged-in user (1). */
    static String[] chatPush(String status, String... more) {
        // The payload is alternating key and value. Host.push calls putExtra in order, so a key
        // repeated in more replaces the default. For example, chatPush("4", "typing", "1",
        // "timestamp", "5000") arrives with timestamp 5000 instead of 1700000000000. Nicknames and
        // message_user go Base64-encoded.
        List<String> payload = new ArrayList<>(Arrays.asList("type", "2", "status", status, "userTo_id", "1",
                "userTo_nickname", b64("Me"), "userFrom_id", "7", "userFrom_nickname", b64("Ana"),
                "timestamp", "1700000000000", "token_from", "tok7", "cod_status", "0",
                "message_user", b64("Out for lunch"), "userType", "TXT"));
        payload.addAll(Arrays.asList(more));
        return payload.toArray(new String[0]);
    }

    /**
     * The text in "message" is sent plain, and the tests expect this text, not message_user, in
     * the cache and in the notification.
     */
    static String[] chatMessage(String id, String text) {
        return chatPush("1", "id", id, "message", text);
    }

    /**
     * User 9 ("Carl") is the default sender in group 42. The more pairs can replace iduser, as the
     * mute, remove and leave cases do.
     */
    private static String[] groupPush(String status, String id, String text, String... more) {
        List<String> payload = new ArrayList<>(Arrays.asList("type", "4", "status", status, "idMessenger", id,
                "message", text, "userType", "TXT", "idgroup", "42", "iduser", "9", "nameFrom", b64("Carl"),
                "timestamp", "1000", "subtitle", "Hikers", "small_icon", ""));
        payload.addAll(Arrays.asList(more));
        return payload.toArray(new String[0]);
    }

    /**
     * The feed is stored as JSON array text. This reads its first entry, which the group tests
     * expect to be group 42.
     */
    private JSONObject firstFeedGroup() throws Exception {
        return new JSONArray(session.readList("my_feed_002")).getJSONObject(0);
    }

    /**
     * Reads fields through Gson that the tests reach without a getter, such as isTyping and
     * MUserBan.
     */
    private static JsonObject json(Object record) {
        return new Gson().toJsonTree(record).getAsJsonObject();
    }

    @Test
    public void chatMessageIsCachedSummedAndNotified() throws Exception {
        push(chatMessage("11", "Hello"));
        push(chatMessage("12", "Again"));

        // The cache holds the newest message first, so index 0 is the second push.
        ArrayList<Message> cached = session.readListChat(CHAT_7);
        assertEquals(2, cached.size());
        assertEquals("Again", cached.get(0).getMessage());
        assertEquals(7, cached.get(0).getUserFrom().getId());

        // Two messages from the same sender give one summary row with a count of 2, not two rows.
        List<User> summary = db.getSumaryChat("CHAT_USERSNew");
        assertEquals(1, summary.size());
        assertEquals("Ana", summary.get(0).getNickname());
        assertEquals("tok7", summary.get(0).getRegistrationId());
        assertEquals(2, db.getNumberNewMessages("7", "CHAT_USERSNew"));

        // The notification shows the text of the latest message, and opening it starts the chat
        // between user 1 and user 7.
        Notification notification = notifications().get(0);
        assertEquals("Ana", shadowOf(notification).getContentTitle());
        assertEquals("Again", shadowOf(notification).getContentText());
        Intent chat = opens(notification);
        assertEquals(MainActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, ((User) chat.getParcelableExtra("USER_KEY")).getId());
        assertEquals(7, ((User) chat.getParcelableExtra("USER_TO_KEY")).getId());
        // This pref holds the count of chat messages notified, as text.
        assertEquals("2", session.readList("notifiy_00019901_M"));
    }

    @Test
    public void chatMessageIsNotNotifiedWhenMutedOrTheChatIsOnTop() throws Exception {
        // "yes" in pref_notifi_all mutes chat notifications.
        session.writeList("yes", "pref_notifi_all");
        push(chatMessage("11", "Hello"));
        assertTrue(notifications().isEmpty());

        session.writeList("no", "pref_notifi_all");
        // With notifications back on, having the chat both on top as a task and flagged IS_ON_TOP
        // still suppresses the notification. Caching and counting go on in both cases, as the
        // checks below show.
        onTop(MainActivityChat.class);
        MainActivityChat.IS_ON_TOP = true;
        push(chatMessage("12", "Again"));
        assertTrue(notifications().isEmpty());
        assertEquals(2, session.readListChat(CHAT_7).size());
        assertEquals(2, db.getNumberNewMessages("7", "CHAT_USERSNew"));
    }

    @Test
    public void favouriteSenderGetsItsFavouriteRowCounted() throws Exception {
        // The table is created first and a favourite row is added for sender 7. A new message is
        // then counted on that row, and a notification is still posted.
        db.checkTable(Host.app(), "CHAT_FAVORITE");
        db.createDB("CHAT_FAVORITE", 0, Host.app(), "tok7", 7, "Ana", 0, "false", 1, "old", "TXT", "0", "");
        onTop(MainActivity.class);
        push(chatMessage("11", "Hello"));
        assertEquals(1, db.getNumberNewMessages("7", "CHAT_FAVORITE"));
        assertEquals(1, notifications().size());
    }

    @Test
    public void readReceiptMarksTheCachedMessageOnlyWhileTheChatIsClosed() throws Exception {
        Message own = new Message();
        own.setId(5);
        own.setMessage("Hi");
        own.setUserType("TXT");
        own.setUserFrom(new User());
        own.getUserFrom().setId(1);
        own.setUserTo(new User());
        own.getUserTo().setId(7);
        // Own message 5, from user 1 to user 7, is cached so that the receipt with id 5 has a
        // message to mark.
        session.writeListChat(new LinkedList<>(Arrays.asList(own)), CHAT_7);
        String[] receipt = {"type", "2", "status", "2", "id", "5", "userTo_id", "7", "userFrom_id", "1"};

        // While the chat is open the receipt leaves wasRead at 0. Only with the chat closed does
        // the same receipt set it to 1.
        MainActivityChat.IS_ON_TOP = true;
        push(receipt);
        assertEquals(0, session.readListChat(CHAT_7).get(0).getWasRead());

        MainActivityChat.IS_ON_TOP = false;
        push(receipt);
        assertEquals(1, session.readListChat(CHAT_7).get(0).getWasRead());
    }

    @Test
    public void typingRidesInTheBundleWithin90SecondsAndOnlineUpdatesTheSummary() throws Exception {
        // Registers on EventBus and is unregistered below, so later pushes and tests do not reach
        // this collector.
        Host.Events events = new Host.Events();
        onTop(MainActivityChat.class);
        MainActivityChat.IS_ON_TOP = true;
        long now = System.currentTimeMillis();
        // A fresh typing push yields event code 9989, with a Message whose userTo is 7 and has
        // isTyping set. A push stamped 90000 ms earlier is at least 90 s old when it arrives and
        // yields an event with no Message.
        push(chatPush("4", "typing", "1", "timestamp", String.valueOf(now)));
        push(chatPush("4", "typing", "1", "timestamp", String.valueOf(now - 90000)));
        EventBus.getDefault().unregister(events);

        assertEquals(9989, events.got.get(0).getCode());
        Message typing = events.got.get(0).getBundle().getParcelable(MESSAGE_KEY);
        assertEquals(7, typing.getUserTo().getId());
        assertTrue(json(typing.getUserTo()).get("isTyping").getAsBoolean());
        assertNull(events.got.get(1).getBundle().getParcelable(MESSAGE_KEY));

        // The summary entry for user 7 starts with timestamp 1, so the status 5 push can be seen
        // replacing it with 5000.
        User ana = new User();
        ana.setId(7);
        ana.setTimestamp(1);
        session.writeListChatUser(new LinkedList<>(Arrays.asList(ana)), "MESSAGES_SUMMARY_KEY");
        push(chatPush("5", "typing", "0", "timestamp", "5000"));
        assertEquals(5000, session.readListChatUser("MESSAGES_SUMMARY_KEY").get(0).getTimestamp());
    }

    @Test
    public void shakeIsNotifiedWithTheSendersName() throws Exception {
        // The shake text is built from the Base64-decoded nickname of the sender.
        push(chatPush("10"));
        assertEquals("Ana shook you!", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void groupInviteOpensTheAboutScreenUnlessMutedAndFeedsTheGroup() throws Exception {
        String[] invite = {"type", "1", "key2", "1", "message", b64("Bia"), "title", "Hikers", "key1", "42",
                "imggroup", "", "countmembers", "3", "idgroup", "42", "subtitle", "Hikers", "small_icon", "",
                "timestamp", "1000"};
        // With group notifications muted nothing is posted, but group 42 still goes into the feed.
        session.writeList("yes", "pref_notifi_groups");
        push(invite);
        assertTrue(notifications().isEmpty());
        assertEquals(42, firstFeedGroup().getInt("group_id"));

        session.writeList("no", "pref_notifi_groups");
        push(invite);
        Notification notification = notifications().get(0);
        assertEquals("Bia, you were added to the group", shadowOf(notification).getContentTitle());
        assertEquals("Hikers", shadowOf(notification).getContentText());
        assertEquals(GroupActivity_about.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals("42", opens(notification).getStringExtra("id_group"));
        // The second invite for the same group leaves a single feed entry.
        assertEquals(1, new JSONArray(session.readList("my_feed_002")).length());

        // Index 3 is the value of key2 and index 5 is the value of message. Changing key2 to "2"
        // turns the title into the removal text.
        invite[3] = "2";
        invite[5] = "Bia";
        push(invite);
        assertEquals("Bia, you were removed from the group",
                shadowOf(notifications().get(0)).getContentTitle());
    }

    @Test
    public void groupMessageIsCachedNotifiedAndCountedFirstInTheFeed() throws Exception {
        push(groupPush("1", "100", "Hi all"));
        push(groupPush("1", "101", "Anyone?"));

        assertEquals("Anyone?", session.readListChat("GROUP_KEY_42").get(0).getMessage());
        Notification notification = notifications().get(0);
        assertEquals("Hikers", shadowOf(notification).getContentTitle());
        assertEquals("Anyone?", shadowOf(notification).getContentText());
        assertEquals("42", opens(notification).getStringExtra("id_group"));
        // Both messages are counted on the feed entry, and the entry keeps the latest text.
        assertEquals(2, firstFeedGroup().getInt("group_notifi"));
        assertEquals("Anyone?", firstFeedGroup().getString("group_last_msg"));
    }

    @Test
    public void groupMessageRulesMuteRemoveAndLeave() throws Exception {
        // A per-group mute key, ending in the group id, silences only group 42. The message is
        // still counted in the feed.
        session.writeList("yes", "pref_notifi_groups_my_42");
        push(groupPush("1", "100", "Hi all"));
        assertTrue(notifications().isEmpty());
        assertEquals(1, firstFeedGroup().getInt("group_notifi"));

        // A status 6 push naming user 9 from user 2 must leave no cached message 100 with MUserBan
        // set to 9.
        push(groupPush("6", "100", "", "iduserTo", "9", "iduser", "2"));
        for (Message m : session.readListChat("GROUP_KEY_42")) {
            assertFalse(m.getId() == 100 && json(m).get("MUserBan").getAsInt() == 9);
        }

        // A status 3 push whose iduserTo is the logged-in user takes group 42 out of the feed. The
        // check is a plain substring search on the stored JSON text.
        push(groupPush("3", "102", "bye", "iduserTo", "1"));
        assertFalse(session.readList("my_feed_002").contains("\"group_id\":42"));

        // Two messages from user 25 are cached. A status 4 push naming user 25 then drops both,
        // while message 102 from the earlier push stays.
        push(groupPush("1", "103", "Hi", "iduser", "25"));
        push(groupPush("1", "104", "Hi again", "iduser", "25"));
        push(groupPush("4", "105", "", "iduserTo", "25"));
        List<Integer> left = new ArrayList<>();
        for (Message m : session.readListChat("GROUP_KEY_42")) {
            left.add(m.getId());
        }
        assertFalse(left.contains(103) || left.contains(104));
        assertTrue(left.contains(102));
    }

    @Test
    public void friendRequestsNotifyCountAndRejectionDeletesTheChat() throws Exception {
        String[] request = {"type", "6", "status", "1", "userFrom_id", "7", "userFrom_nickname", b64("Ana")};
        push(request);
        push(request);
        // Two requests leave the count pref at "2".
        assertEquals("2", session.readList("COD_ADD_FRIENDS"));
        Notification notification = notifications().get(0);
        assertEquals("Ana", shadowOf(notification).getContentTitle());
        assertEquals("sent you a friend request", shadowOf(notification).getContentText());

        push("type", "6", "status", "2", "userFrom_id", "7", "userFrom_nickname", b64("Ana"));
        assertEquals("accepted your friend request", shadowOf(notifications().get(0)).getContentText());

        String[] rejection = {"type", "6", "status", "3", "userFrom_id", "7", "userFrom_nickname", b64("Ana")};
        // The first rejection comes before any chat with user 7 exists. After a message creates
        // the summary row, a second rejection deletes it, taking the count from 1 to 0.
        push(rejection);
        push(chatMessage("11", "Hello"));
        assertEquals(1, db.getTableUser(7L, "CHAT_USERSNew"));
        push(rejection);
        assertEquals(0, db.getTableUser(7L, "CHAT_USERSNew"));
    }

    @Test
    public void someoneJoinedIsPostedToTheOpenGroupAndNotified() throws Exception {
        String[] joined = {"type", "12", "idgroup", "42", "nameFrom", b64("Dan"), "status", "1"};
        // With no group screen open, a join posts nothing.
        push(joined);
        assertTrue(notifications().isEmpty());

        // Once GroupActivity has been built and reported on top, the join reaches it as event
        // 32476198, labelled with its class name. The event carries the joiner as a Message, and
        // one notification with a small icon is posted.
        Robolectric.buildActivity(GroupActivity.class).setup();
        onTop(GroupActivity.class);
        Host.Events events = new Host.Events();
        push(joined);
        EventBus.getDefault().unregister(events);
        PushMessage event = events.got.get(0);
        assertEquals(32476198, event.getCode());
        assertEquals(GroupActivity.class.getName(), event.getListenerLabel());
        assertEquals("Dan", ((Message) event.getBundle().getParcelable(MESSAGE_KEY)).getUserFrom().getNickname());
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Dan", shadowOf(notification).getContentTitle());
        assertEquals("joined the group", shadowOf(notification).getContentText());
        assertTrue(notification.getSmallIcon() != null);
    }

    @Test
    public void alertBeepsAndVibratesByRingerModeAndCountsMessageIds() throws Exception {
        // These listeners record every player created and every sound source asked for. Each asset
        // file descriptor is turned into a string holding its offset, so the two beeps can be told
        // apart and compared. Every clip is 400 ms long and has no preparation delay.
        List<DataSource> beeps = new CopyOnWriteArrayList<>();
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            beeps.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Five 1000 ms steps is the vibration pattern expected on both a chat message and, in
        // vibrate mode, on a later one.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};
        // The service from this push is kept for the message-id counter checks at the end.
        GCMPushReceiverService service = push(chatMessage("11", "Hello"));
        assertArrayEquals(pattern, notifications().get(0).vibrate);
        push(chatPush("10"));
        // The chat beep and the shake beep are different assets, told apart by their start
        // offsets, and they must play in push order.
        long chatBeep = Host.app().getAssets().openFd("mp3/AUD-20180531-WA0006.mp3").getStartOffset();
        long shakeBeep = Host.app().getAssets().openFd("mp3/AUD-20180531-WA0004.mp3").getStartOffset();
        assertEquals(Arrays.asList(DataSource.toDataSource("asset at " + chatBeep),
                DataSource.toDataSource("asset at " + shakeBeep)), beeps);
        // 500 ms is more than the 400 ms clip, so every player should have completed and been
        // released, reaching END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (ShadowMediaPlayer played : players) {
            assertEquals(ShadowMediaPlayer.State.END, played.getState());
        }

        // In vibrate mode the pattern is still set and no beep is requested, so the count of
        // sources stays at 2.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        push(chatMessage("12", "Again"));
        assertArrayEquals(pattern, notifications().get(0).vibrate);
        assertEquals(2, beeps.size());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A source with no media info must still leave its player at END.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        push(chatMessage("14", "Unreadable beep"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

        // Silent mode sets no vibration pattern at all.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        push(chatMessage("13", "Quiet"));
        assertNull(notifications().get(0).vibrate);

        // Consecutive calls on the same service return 1 and then 2.
        assertEquals(1, service.get_Key_IDMSG());
        assertEquals(2, service.get_Key_IDMSG());
    }
}
