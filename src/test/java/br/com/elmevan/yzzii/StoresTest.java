/*
 * Robolectric tests that pin down, by input and expected output, the app's local stores and small
 * helpers: SessionManager's keyed lists, DBController's SQLite chat-summary table, GetMatch's code
 * tables, autServer's URL, the group-summary helper, DataManager's shared list, the SD-card check,
 * ImageHandler's shared loader and the parcelling of the adapter records. Most tests write through
 * one call and read back through another, so they fix ordering, replacement and empty-case rules.
 * The helpers group, message and feedIds build inputs and read the stored group feed back as a
 * list of ids.
 */
package br.com.elmevan.yzzii;

import static br.com.elmevan.yzzii.Host.app;
import static br.com.elmevan.yzzii.Host.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.elmevan.yzzii.adapters.Message;
import br.com.elmevan.yzzii.adapters.dataGroups;
import br.com.elmevan.yzzii.adapters.dataPoples;
import br.com.elmevan.yzzii.adapters.dataPoplesPhone;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.domain.autServer;
import br.com.elmevan.yzzii.extras.GetMatch;
import br.com.elmevan.yzzii.interfaces.MainLogin;
import br.com.elmevan.yzzii.interfaces.SplashScreen;
import br.com.elmevan.yzzii.utils.CheckForSDCard;
import br.com.elmevan.yzzii.utils.DBController;
import br.com.elmevan.yzzii.utils.DataManager;
import br.com.elmevan.yzzii.utils.ImageHandler;
import br.com.elmevan.yzzii.utils.SessionManager;
import br.com.elmevan.yzzii.utils.add_user_sumaryGroup;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The session and SQLite stores, the match table, the URL and the shared records. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own SessionManager on the
     * application context. DataManager's static list is not reset this way, which is why its test
     * clears it first.
     */
    private final SessionManager session = new SessionManager(app());

    /**
     * Only id, unread count and last message are set, the three fields the feed assertions read.
     */
    private static dataGroups group(int id, int unread, String lastMessage) {
        dataGroups group = new dataGroups(Parcel.obtain());
        group.group_id = id;
        group.group_notifi = unread;
        group.group_last_msg = lastMessage;
        return group;
    }

    private static Message message(int id, String text) {
        Message message = new Message();
        message.setId(id);
        message.setMessage(text);
        return message;
    }

    /**
     * Parses the raw JSON text stored under the feed key and keeps group_id in stored order, so
     * tests can assert ordering as a plain list.
     */
    private List<Integer> feedIds() throws Exception {
        JSONArray feed = new JSONArray(session.readList("my_feed_002"));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < feed.length(); i++) {
            ids.add(feed.getJSONObject(i).getInt("group_id"));
        }
        return ids;
    }

    @Test
    public void sessionKeepsLoginAndProfileAndLogoutOpensTheSplash() {
        assertFalse(session.isLoggedIn());
        // When logged out, checkLogin starts SplashScreen. getNextStartedActivity removes that
        // intent from the queue, so the null check after login sees only new starts.
        session.checkLogin();
        assertEquals(SplashScreen.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        session.createLoginSession("5551234");
        session.createIdUser("1");
        session.createFullNameSession("Ana Lima");
        // The third value, "12", is what MATCH_USER_3 returns below.
        session.createMatchSession("1", "5", "12");
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserDetails().get(SessionManager.KEY_ID));
        assertEquals("Ana Lima", session.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("5551234", session.getUserDetails().get(SessionManager.PHONE_NUMBER));
        assertEquals("12", session.getUserDetails().get(SessionManager.MATCH_USER_3));
        session.checkLogin();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Written only so the logout assertions can show that lists are cleared along with the
        // login keys.
        session.writeList("3", "COD_ADD_FRIENDS");
        session.logoutUser();
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get(SessionManager.KEY_ID));
        assertNull(session.readList("COD_ADD_FRIENDS"));
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        // The session holds the application context, and Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-activity context.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chatListAppendsAndReadsBackNewestFirst() {
        // Two writes under one key append rather than overwrite. Reading back gives the later
        // message first.
        session.writeListChat(new LinkedList<>(Arrays.asList(message(1, "first"))), "CHAT");
        session.writeListChat(new LinkedList<>(Arrays.asList(message(2, "second"))), "CHAT");
        ArrayList<Message> chat = session.readListChat("CHAT");
        assertEquals("second", chat.get(0).getMessage());
        assertEquals("first", chat.get(1).getMessage());

        chat.get(1).setWasRead(1);
        // Only the read flag of element 1 is expected to change. Its text must survive the
        // rewrite.
        session.updateListChat(chat, "CHAT", 1);
        assertEquals(1, session.readListChat("CHAT").get(1).getWasRead());
        assertEquals("first", session.readListChat("CHAT").get(1).getMessage());

        session.removeListChat("CHAT");
        // A removed chat reads back as an empty list, not null.
        assertTrue(session.readListChat("CHAT").isEmpty());
    }

    @Test
    public void userListsUpdateRemoveAndCount() {
        User ana = new User();
        ana.setId(7);
        ana.setNumberNewMessages(3);
        User bob = new User();
        bob.setId(8);
        session.writeListChatUser(new LinkedList<>(Arrays.asList(ana)), "USERS");
        session.writeListChatUser(new LinkedList<>(Arrays.asList(bob)), "USERS");
        // Unlike the chat list, users keep write order: ana at 0, bob at 1, which the index in the
        // timestamp check relies on.
        assertEquals(2, session.readListChatUser("USERS").size());

        session.updateSumarytChat(ana, "USERS");
        // The unread count goes from 3 to 0. It is checked in the serialized text because that is
        // how readList exposes it.
        assertTrue(session.readList("USERS").contains("\"numberNewMessages\":0"));
        // The user is looked up by id passed as a string, "8", while removal below takes an int.
        session.updateTimestampUser("8", "USERS", 99);
        assertEquals(99, session.readListChatUser("USERS").get(1).getTimestamp());

        session.removeListChatUser(7, "USERS");
        assertEquals(8, session.readListChatUser("USERS").get(0).getId());
        assertEquals(1, session.readListChatUser("USERS").size());

        bob.setTimestamp(5);
        // bob is already stored, so this replaces his entry instead of appending: size stays 1 and
        // the timestamp becomes 5.
        session.updateListSumaryChatUser(new LinkedList<>(Arrays.asList(bob)), "USERS");
        assertEquals(1, session.readListChatUser("USERS").size());
        assertEquals(5, session.readListChatUser("USERS").get(0).getTimestamp());
    }

    @Test
    public void groupFeedPutsNewGroupsFirstAndReplacesKnownOnes() throws Exception {
        session.updateListGroupUser(Arrays.asList(group(1, 1, "a")), "my_feed_002");
        session.updateListGroupUser(Arrays.asList(group(2, 1, "b")), "my_feed_002");
        session.updateListGroupUser(Arrays.asList(group(3, 1, "c")), "my_feed_002");
        // Each unseen group goes to the front: 1, then 2 before it, then 3 before both.
        assertEquals(Arrays.asList(3, 2, 1), feedIds());

        // A known id is moved to the front and replaced, not duplicated. Here 1 jumps from last to
        // first, giving 1, 3, 2.
        session.updateListGroupUser(Arrays.asList(group(1, 4, "again")), "my_feed_002");
        assertEquals(Arrays.asList(1, 3, 2), feedIds());
        session.updateListGroupUser(Arrays.asList(group(1, 5, "newest")), "my_feed_002");
        assertEquals(Arrays.asList(1, 3, 2), feedIds());
        assertEquals(5, session.getCounterNotifyGroups(1, "my_feed_002"));
        assertEquals("newest", session.getLastMessgeGroups(1, "my_feed_002"));
        // An id not in the feed gives an empty string rather than null.
        assertEquals("", session.getLastMessgeGroups(9, "my_feed_002"));

        session.updateSumarytGroup(group(1, 0, null), "my_feed_002");
        assertEquals(0, session.getCounterNotifyGroups(1, "my_feed_002"));
        // The id comes padded with spaces and the URL still ends up in the feed. The search text
        // has its slashes escaped as they appear in the stored JSON.
        session.updateImgGroup(" 3 ", "my_feed_002", "http://img/3.png");
        assertTrue(session.readList("my_feed_002").contains("http:\\/\\/img\\/3.png"));
        session.removeListGroupUser(3, "my_feed_002");
        // Removing 3 leaves the others in their previous order.
        assertEquals(Arrays.asList(1, 2), feedIds());
    }

    @Test
    public void friendCheckFindsTheUserId() {
        session.writeList("[{\"ccuserid_user\":7},{\"ccuserid_user\":8}]", "FRIENDS");
        // The id arrives as a string but is compared with numeric ccuserid_user values. A key with
        // no list gives false instead of failing.
        assertTrue(session.check_friends("8", "FRIENDS"));
        assertFalse(session.check_friends("9", "FRIENDS"));
        assertFalse(session.check_friends("7", "NOBODY"));
    }

    @Test
    public void chatSummaryTableInsertsUpdatesCountsAndDeletes() {
        DBController db = new DBController(app());
        // The table is checked before any insert into it.
        db.checkTable(app(), "SUMMARY");
        db.createDB("SUMMARY", 0, app(), "tok7", 7, "Ana", 1, "false", 100, "hi", "TXT", "0", "status text");
        // Flag 1 for an existing user updates that row: the unread count becomes 2, the message
        // text stays "hi", and no fourth row is added.
        db.createDB("SUMMARY", 1, app(), "tok7", 7, "Ana", 2, "false", 300, "ignored", "TXT", "0", "");
        // A null status is stored as null; getStatusUser returns it unchanged below.
        db.createDB("SUMMARY", 0, app(), "tok8", 8, "Bob", 1, "false", 200, "yo", "TXT", null, "");
        db.createDB("SUMMARY", 0, app(), "", 0, "", 0, "false", 50, "", "", "0", "");

        List<User> summary = db.getSumaryChat("SUMMARY");
        assertEquals(3, summary.size());
        // The order here and after updateTimeStamp fits newest timestamp first: user 7 at 300,
        // user 8 at 200, the blank row at 50. Then user 8 moves to the front at 400.
        assertEquals(7, summary.get(0).getId());
        assertEquals("tok7", summary.get(0).getRegistrationId());
        assertEquals("hi", summary.get(0).getlastMsgUser());
        assertEquals(8, summary.get(1).getId());
        assertEquals(2, db.getNumberNewMessages("7", "SUMMARY"));
        assertEquals(1, db.getTableUser(7L, "SUMMARY"));
        assertTrue(db.isServerIdExist(8, "SUMMARY"));
        // Counts come back as strings: 2 of the 3 rows count as "on".
        assertEquals("2", db.getNumberFavoritsOn("SUMMARY"));
        assertEquals("3", db.getNumberFavorits("SUMMARY"));
        assertNull(db.getStatusUser("8", "SUMMARY"));
        // An unknown id gives "0", not null.
        assertEquals("0", db.getStatusUser("99", "SUMMARY"));

        db.updateNewMessage("7", "SUMMARY");
        assertEquals(0, db.getNumberNewMessages("7", "SUMMARY"));
        db.updateTimeStamp("8", 400, "SUMMARY");
        assertEquals(400, db.getTimeStamp("8", "SUMMARY"));
        assertEquals(8, db.getSumaryChat("SUMMARY").get(0).getId());

        db.deleteChat("8", "SUMMARY");
        assertEquals(0, db.getTableUser(8L, "SUMMARY"));
        // deleteAll leaves one of the two remaining rows. deleteUserNull then removes it.
        db.deleteAll("SUMMARY");
        assertEquals("1", db.getNumberFavorits("SUMMARY"));
        db.deleteUserNull("SUMMARY");
        assertEquals("0", db.getNumberFavorits("SUMMARY"));
    }

    @Test
    public void matchCodesComeFromIconNameAndColourAndGiveTheirTexts() {
        // The code depends on both icon name and colour: the games icon gives 12 with blue but -1
        // with white or red. A null name gives -1 instead of throwing.
        assertEquals(1, GetMatch.getCod("br.com.elmevan.yzzii.R.drawable.ic_palette_white_48dp", "white"));
        assertEquals(12, GetMatch.getCod("br.com.elmevan.yzzii.R.drawable.ic_games_blue_48dp", "blue"));
        assertEquals(-1, GetMatch.getCod("br.com.elmevan.yzzii.R.drawable.ic_games_blue_48dp", "white"));
        assertEquals(-1, GetMatch.getCod("br.com.elmevan.yzzii.R.drawable.ic_games_blue_48dp", "red"));
        assertEquals(-1, GetMatch.getCod(null, "white"));
        // Both lookups return a resource id as decimal text, not the text itself, so the tests
        // resolve it through getString. Codes 13, 0 and null give null.
        assertEquals(String.valueOf(R.string.text00101), GetMatch.getDescription("1"));
        assertEquals(String.valueOf(R.string.text001012), GetMatch.getDescription("12"));
        assertEquals("Dating", app().getString(Integer.parseInt(GetMatch.getResumeMatch("5"))));
        assertEquals("Games", app().getString(Integer.parseInt(GetMatch.getResumeMatch("12"))));
        assertNull(GetMatch.getDescription("13"));
        assertNull(GetMatch.getResumeMatch("0"));
        assertNull(GetMatch.getResumeMatch(null));
    }

    @Test
    public void serverUrlCarriesTheBase64Fields() {
        // The token goes in as given. The other two parameters are Base64-encoded, and the id is
        // also URL-escaped, so its '=' padding shows as %3D.
        assertEquals("http://api.example/login?token=dev-9&key_public=" + b64("YOUR_PUBLIC_KEY") + "&idfacebook=NDI%3D",
                autServer.prepareUrl("http://api.example/login", "42", "dev-9"));
    }

    @Test
    public void groupAddedSummaryGoesFirstInTheFeed() throws Exception {
        session.updateListGroupUser(Arrays.asList(group(1, 1, "a")), "my_feed_002");
        // The id is padded with spaces, yet group 42 is stored ahead of group 1 with unread set to
        // 1 and a fixed resource text as last message.
        add_user_sumaryGroup.onRun(session, "http://img/42.png", "Hikers", " 42 ", app());
        assertEquals(Arrays.asList(42, 1), feedIds());
        JSONObject added = new JSONArray(session.readList("my_feed_002")).getJSONObject(0);
        assertEquals("Hikers", added.getString("group_name"));
        assertEquals(app().getString(R.string.msg_groups_00001013), added.getString("group_last_msg"));
        assertEquals(1, added.getInt("group_notifi"));
    }

    @Test
    public void sharedGroupListAppendsRecords() {
        // The list is static and outlives each test, so the size check needs a known start.
        DataManager.data.clear();
        dataGroups about = group(1, 0, "");
        DataManager.WriteArray(about);
        DataManager.WriteArray(about);
        assertEquals(2, DataManager.data.size());
        // Duplicates are kept, and the stored element is the same object, not a copy.
        assertSame(about, DataManager.data.get(1));
    }

    @Test
    public void sdCardCountsOnlyWhenMountedReadWrite() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new CheckForSDCard().isSDCardPresent());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // A read-only mount does not count as present.
        assertFalse(new CheckForSDCard().isSDCardPresent());
    }

    @Test
    public void oneImageLoaderServesTheProcess() {
        // The same instance comes back for the application context and for an activity context.
        assertSame(ImageHandler.getSharedInstance(app()),
                ImageHandler.getSharedInstance(Robolectric.buildActivity(MainLogin.class).get()));
    }

    /** Sets every field to a value of its own, sends the record through a Parcel and compares. */
    private static <T extends Parcelable> void roundTrip(T record, Parcelable.Creator<T> creator) throws Exception {
        // Each field gets a different value, so a record that writes or reads two fields in a
        // different order fails the comparison.
        int n = 1;
        for (Field field : record.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            // Longs get n shifted left by 33, e.g. n=2 gives 17179869184, which a long written as
            // an int would lose. Any field type other than String or long gets a boxed Integer.
            // field.set without setAccessible needs public fields, as the direct assignments in
            // group show.
            field.set(record, type == String.class ? "v" + n : type == long.class ? (long) n << 33 : (Object) n);
            n++;
        }
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start and not from where writing stopped.
        parcel.setDataPosition(0);
        // Comparing Gson JSON checks every field without the records needing an equals method.
        assertEquals(new Gson().toJson(record), new Gson().toJson(creator.createFromParcel(parcel)));
    }

    @Test
    public void recordsKeepEveryFieldThroughAParcel() throws Exception {
        // The empty Parcel only yields an instance; roundTrip overwrites every instance field.
        roundTrip(new dataGroups(Parcel.obtain()), dataGroups.CREATOR);
        roundTrip(new dataPoples(Parcel.obtain()), dataPoples.CREATOR);
        roundTrip(new dataPoplesPhone(Parcel.obtain()), dataPoplesPhone.CREATOR);
    }
}
