/*
 * Drives MainActivityChat with Robolectric and the Host helpers. Each test logs in as user 1,
 * caches a conversation with Ana (id 7) as Gson JSON, delivers one chat push so that a
 * notification exists, and opens the chat from that notification's intent. The rows are then
 * checked for side, text and drawables, and clicked to exercise the image popup, the delete
 * dialog, the wink player, the MP3 download from a loopback HTTP server and media playback. The
 * last test sends pushes while the chat is on top to check live insertion and read receipts.
 */
package br.com.elmevan.yzzii;

import static br.com.elmevan.yzzii.Host.app;
import static br.com.elmevan.yzzii.Host.onTop;
import static br.com.elmevan.yzzii.Host.opens;
import static br.com.elmevan.yzzii.Host.push;
import static br.com.elmevan.yzzii.PushServiceTest.chatMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.elmevan.yzzii.chat.MainActivityChat;
import br.com.elmevan.yzzii.model.VideoPlayerActivity;
import br.com.elmevan.yzzii.utils.SessionManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The chat screen as the chat notification opens it, its rows' actions and live pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    /**
     * MainActivityChat builds this key for a partner whose id is 7.
     */
    private static final String CHAT_7 = "br.com.elmevan.yzzii.LIST_KEY_7";
    private SessionManager session;
    private ActivityController<MainActivityChat> controller;

    @Before
    public void logIn() {
        session = new SessionManager(app());
        // User 1 is the id that cached() uses for the user's own messages.
        session.createIdUser("1");
        // A player called in a wrong state throws, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
    }

    @After
    public void leaveTheChat() {
        controller.pause();
    }

    /** A cached message as Gson keeps it: from the user (1) to Ana (7), or the other way round. */
    private static String cached(int id, boolean own, String type, String message, String more) {
        // cached(2, false, "WINK", "2", "") gives id 2, message "2", userFrom 7 with the Base64
        // nickname for "Ana" and userTo 1; a non-empty more must end with a comma because it is
        // placed before "userFrom".
        return "{\"id\":" + id + ",\"message\":\"" + message + "\",\"userType\":\"" + type + "\",\"wasRead\":0,"
                + "\"regTime\":0," + more + "\"userFrom\":{\"id\":" + (own ? 1 : 7) + ",\"nickname\":\""
                + Host.b64(own ? "Me" : "Ana") + "\"},\"userTo\":{\"id\":" + (own ? 7 : 1) + "}}";
    }

    /** Caches the conversation, oldest first, then opens the chat from a push's notification. */
    private MainActivityChat openFromNotification(String... conversation) throws Exception {
        // The conversation is written oldest first, and the screen is expected newest first: with
        // two cached messages the pushed "Hello" is row 0, the second argument row 1 and the first
        // row 2.
        session.writeList("[" + String.join(",", conversation) + "]", CHAT_7);
        // chatMessage builds a chat push from Ana with id 90; delivering it leaves the
        // notification used next.
        push(chatMessage("90", "Hello"));
        // The intent saved in the notification is what a tap would start, so it carries the users
        // that onCreate reads.
        Intent intent = opens(Host.notifications().get(0));
        // setup() runs create through resume, so the list is bound and the chat is registered on
        // EventBus.
        controller = Robolectric.buildActivity(MainActivityChat.class, intent).setup();
        return controller.get();
    }

    private static View row(MainActivityChat chat, int position) {
        return Host.row((RecyclerView) chat.findViewById(R.id.list), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int drawn(View row, int id) {
        // getCreatedFromResId gives the resource a drawable was loaded from, which lets the
        // asserts compare R ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        Drawable background = view.getBackground();
        return shadowOf(background).getCreatedFromResId();
    }

    @Test
    public void conversationShowsOwnMessagesLeftAndOthersRightNewestFirst() throws Exception {
        MainActivityChat chat = openFromNotification(cached(1, true, "TXT", "Hi Ana", ""),
                cached(2, false, "WINK", "2", ""));

        View hello = row(chat, 0);
        // Messages from the other user fill the right container; the user's own fill the left one.
        assertEquals(View.VISIBLE, hello.findViewById(R.id.rl_container_right).getVisibility());
        assertEquals(View.GONE, hello.findViewById(R.id.rl_container_left).getVisibility());
        assertEquals("Ana", text(hello, R.id.tv_nickname_right));
        assertEquals("Hello", text(hello, R.id.tv_message_right));
        // The label reads, for example, "(5 minutes ago):".
        assertTrue(text(hello, R.id.tv_time_right).matches("\\(.+ ago\\):"));

        View wink = row(chat, 1);
        assertEquals(View.VISIBLE, wink.findViewById(R.id.img_send_text_right2).getVisibility());
        assertEquals(View.GONE, wink.findViewById(R.id.tv_message_right).getVisibility());
        // The wink "2" shows wink_02 in place of text.
        assertEquals(R.drawable.wink_02, drawn(wink, R.id.img_send_text_right2));

        View own = row(chat, 2);
        assertEquals(View.VISIBLE, own.findViewById(R.id.rl_container_left).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.rl_container_right).getVisibility());
        assertEquals("Hi Ana", text(own, R.id.message_text));
        // An own message with wasRead 0 shows a single tick.
        assertEquals(R.drawable.ic_single_tick, drawn(own, R.id.user_reply_status));
    }

    @Test
    public void imageTapOpensPopupLongPressAsksAndWinkTapPlaysTheClip() throws Exception {
        MainActivityChat chat = openFromNotification(
                cached(1, true, "IMG", "http://media.example/p.jpg", "\"sticker\":\"/sdcard/p.jpg\","),
                cached(2, false, "WINK", "2", ""));

        View wink = row(chat, 1);
        wink.findViewById(R.id.img_send_text_right2).performClick();
        // Tapping a wink starts the player with that wink's raw clip and its number, 2.
        Intent player = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("android.resource://br.com.elmevan.yzzii/" + R.raw.candlelight, player.getStringExtra("videoPath"));
        assertEquals(2, player.getIntExtra("position", -1));

        View image = row(chat, 2);
        // The own image sits on the left; tapping it opens a popup that its close button
        // dismisses.
        image.findViewById(R.id.img_send_text_left).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.imageView44) instanceof ImageView);
        popup.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(popup.isShowing());

        // A long press on a received wink opens no dialog, while one on the user's own image asks
        // Yes or No.
        wink.performLongClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        image.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button no = findButton(dialog.getWindow().getDecorView(), "No");
        assertTrue(findButton(dialog.getWindow().getDecorView(), "Yes") != null);
        no.performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Searches depth first for a Button whose text equals label ignoring case; it returns the
     * first match, or null.
     */
    private static Button findButton(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void remoteMp3DownloadsWithProgressThenPlaysAndStops() throws Exception {
        // The bytes are all zero because only the saved length is checked.
        byte[] song = new byte[5000];
        // Port 0 lets the system pick a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(song);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
            // "/missing.mp3" falls outside the one registered context, so the server answers 404
            // for row 2.
            MainActivityChat chat = openFromNotification(cached(1, false, "MP3", url.replace("song", "missing"), ""),
                    cached(2, false, "MP3", url, "\"titleMusic\":\"Song\",\"durationMusci\":\"185000\","));
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // AsyncTasks now run inline on the calling thread, so each download finishes inside
            // performClick and idle() then runs the UI updates it posted.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

            View missing = row(chat, 2);
            missing.findViewById(R.id.btDownloadR).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the failed download the button stays, no play button appears and no file is
            // written.
            assertEquals(View.VISIBLE, missing.findViewById(R.id.btDownloadR).getVisibility());
            assertEquals(View.GONE, missing.findViewById(R.id.play_mp3_right).getVisibility());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "MSN/AUDIO/missing.mp3").exists());

            View mp3 = row(chat, 1);
            assertEquals("Song", text(mp3, R.id.songTitle_mp3_right));
            // The cached "185000" ms is 185 s, 3 minutes 5 seconds, shown as "3:5".
            assertEquals("3:5", text(mp3, R.id.songDuration_mp3_right));
            assertEquals(View.GONE, mp3.findViewById(R.id.play_mp3_right).getVisibility());
            mp3.findViewById(R.id.btDownloadR).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            File saved = new File(Environment.getExternalStorageDirectory(), "MSN/AUDIO/song.mp3");
            // The file is saved under MSN/AUDIO with the name taken from the URL, and the progress
            // label ends at "100%".
            assertEquals(song.length, saved.length());
            assertEquals("100%", text(mp3, R.id.songDuration_mp3_right));
            assertEquals(View.GONE, mp3.findViewById(R.id.btDownloadR).getVisibility());
            View play = mp3.findViewById(R.id.play_mp3_right);
            assertEquals(View.VISIBLE, play.getVisibility());

            // From here any source reports a length of 185000 ms and a preparation delay of 0.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
            play.performClick();
            // After 2050 ms of simulated playback the seek bar stands at 1900 or more and the
            // label reads 00:01 or 00:02.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2050));
            assertEquals(R.mipmap.ic_stop_iiuw, background(play));
            SeekBar seek = (SeekBar) mp3.findViewById(R.id.counter_leight_mp3_right);
            assertEquals(185000, seek.getMax());
            assertTrue(seek.getProgress() >= 1900);
            assertTrue(text(mp3, R.id.songDuration_mp3_right).matches("00:0[12]"));

            // Stopping restores the play icon and freezes the seek bar for the next second.
            play.performClick();
            assertEquals(R.mipmap.ic_play_audio, background(play));
            int stoppedAt = seek.getProgress();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(stoppedAt, seek.getProgress());
            playStopAndPlayAgain(play);

            // The row bound again finds the file; a row then bound to a text hides the MP3 panel.
            RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
            // Binding position 1 again has the row find the downloaded file; binding position 0
            // then turns the same holder into the "Hello" text row.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
            list.getAdapter().bindViewHolder(holder, 1);
            playStopAndPlayAgain(play);
            list.getAdapter().bindViewHolder(holder, 0);
            assertEquals(View.GONE, mp3.findViewById(R.id.pn_mp3_right).getVisibility());
            assertEquals("Hello", text(mp3, R.id.tv_message_right));
        } finally {
            server.stop(0);
        }
    }

    /** Plays the clip, stops it, plays it again and stops it. */
    private static void playStopAndPlayAgain(View play) {
        // Each 500 ms idle gives playback time to start before the icon is checked.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.mipmap.ic_stop_iiuw, background(play));
        play.performClick();
        assertEquals(R.mipmap.ic_play_audio, background(play));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(R.mipmap.ic_stop_iiuw, background(play));
        play.performClick();
    }

    @Test
    public void ownVoiceAndMp3PlayAgainAfterStopAndAnUnpreparableClipStaysStopped() throws Exception {
        // The user's own MP3 must exist on storage, and its sticker points at it.
        File song = new File(Environment.getExternalStorageDirectory(), "own.mp3");
        assertTrue(song.createNewFile());
        MainActivityChat chat = openFromNotification(cached(1, true, "AUDIO", "file:///sdcard/voice.amr", ""),
                cached(2, true, "MP3", "own.mp3", "\"sticker\":\"" + song.getPath() + "\",").replace("\"wasRead\":0", "\"wasRead\":1"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // No media info is registered yet, so the voice clip cannot be prepared and the icon stays
        // on play.
        View voice = row(chat, 2).findViewById(R.id.play_left);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_play_audio, background(voice));

        // From here every source reports 30000 ms, so both own clips can play, stop and play
        // again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        playStopAndPlayAgain(voice);
        playStopAndPlayAgain(row(chat, 1).findViewById(R.id.play_mp3_left));
    }

    @Test
    public void livePushAddsTheMessageAndReadReceiptTurnsTheTickDouble() throws Exception {
        MainActivityChat chat = openFromNotification(cached(5, true, "TXT", "Hi Ana", ""));
        // With the chat marked as on top, the next pushes are delivered to the open screen.
        onTop(MainActivityChat.class);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        // One cached message plus the pushed "Hello" gives 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());

        // The new message with id 91 is inserted live at row 0, giving 3 rows.
        push(chatMessage("91", "Are you there?"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Are you there?", text(row(chat, 0), R.id.tv_message_right));

        // In the read receipt for message 5 the ids are swapped, so userFrom is 1 here; the chat
        // accepts the receipt as coming from 7.
        push("type", "2", "status", "2", "id", "5", "userTo_id", "7", "userFrom_id", "1");
        // Message 5 is now row 2, below 91 and 90, and shows a double tick.
        assertEquals(R.drawable.ic_double_tick, drawn(row(chat, 2), R.id.user_reply_status));
        int read = -1;
        // The receipt is also written back to the cache, where message 5 now has wasRead 1.
        for (br.com.elmevan.yzzii.adapters.Message m : session.readListChat(CHAT_7)) {
            read = m.getId() == 5 ? m.getWasRead() : read;
        }
        assertEquals(1, read);
    }
}
