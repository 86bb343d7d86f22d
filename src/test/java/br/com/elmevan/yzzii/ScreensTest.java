/*
 * Drives three screens on Robolectric's paused main looper, moving its clock forward by hand. The
 * launcher splash pulses without end, then opens MainLogin after four seconds and finishes. The
 * group splash adds dots from a real-time Timer, then opens main_friends_add_groups with the group
 * id. Either splash destroyed before its delay opens nothing. VideoPlayerActivity finishes at once
 * without a videoPath. With a path it fills the display, pauses and resumes on taps, and finishes
 * when the clip completes.
 */
package br.com.elmevan.yzzii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import br.com.elmevan.yzzii.interfaces.MainLogin;
import br.com.elmevan.yzzii.interfaces.SplashScreen;
import br.com.elmevan.yzzii.interfaces.SplashScreenGrupoFim;
import br.com.elmevan.yzzii.model.VideoPlayerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The launcher splash, the group-created splash and the wink player. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The main looper is paused, so delayed posts run only when its clock is moved forward here.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashPulsesThenOpensLoginAfterFourSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A negative repeat count, as with Animation.INFINITE, means the pulse never stops by
        // itself.
        assertTrue(splash.findViewById(R.id.img_userMsn).getAnimation().getRepeatCount() < 0);
        // At 3000 ms nothing has started yet. Another 1000 ms, for 4000 in total, starts MainLogin
        // and finishes the splash.
        idleFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(1000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainLogin.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void groupSplashAddsDotsThenOpensFriendsWithTheGroup() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenGrupoFim.class)
                .putExtra("id_group", "42");
        Activity splash = Robolectric.buildActivity(SplashScreenGrupoFim.class, intent).setup().get();
        TextView dots = (TextView) splash.findViewById(R.id.text_00014);
        // The dots come from a java.util.Timer, which ticks in real time: 3 in 2.5 s, give or take.
        Thread.sleep(2500);
        // Runs at once whatever the Timer thread has posted to the main thread. The pattern allows
        // 2 to 4 dots because the real-time ticks can drift.
        idleFor(0);
        assertTrue(dots.getText().toString().matches("Opening\\.{2,4}"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The group splash opens the next screen within another 8000 ms of looper time and passes
        // the same id_group on.
        idleFor(8000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(main_friends_add_groups.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("id_group"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashesLeftEarlyOpenNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenGrupoFim.class)
                .putExtra("id_group", "42");
        ActivityController<SplashScreenGrupoFim> group = Robolectric.buildActivity(SplashScreenGrupoFim.class, intent).setup();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // Both screens are destroyed before their delays run out. The 8000 ms that follow cover
        // both delays, so any start still pending would show up on the application.
        splash.pause().stop().destroy();
        group.pause().stop().destroy();
        idleFor(8000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playerClosesWithoutPath() {
        // An intent with no extras must make the player finish at once.
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void playerCoversScreenTogglesOnTapAndClosesAtEnd() {
        // An android.resource URI built from the raw clip's id, which the VideoView must receive
        // unchanged.
        String clip = "android.resource://br.com.elmevan.yzzii/" + R.raw.candlelight;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoPath", clip).putExtra("position", 2);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertFalse(player.isFinishing());

        View container = player.findViewById(R.id.pn_video);
        Point size = new Point();
        player.getWindowManager().getDefaultDisplay().getSize(size);
        // The container is at least as large as the display on both sides and equal to it on at
        // least one side, so it covers the screen with no gap.
        assertTrue(container.getLayoutParams().width >= size.x && container.getLayoutParams().height >= size.y);
        assertTrue(container.getLayoutParams().width == size.x || container.getLayoutParams().height == size.y);
        assertEquals(player.getResources().getColor(R.color.wink3), ((ColorDrawable) container.getBackground()).getColor());

        VideoView video = (VideoView) player.findViewById(R.id.myvideoview);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals(clip, shadowVideo.getVideoURIString());
        // Each tap switches the video between START and PAUSE.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        tap(video);
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
        tap(video);
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Calling the completion listener directly, with a null player, is enough to finish the
        // screen.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    /**
     * A down and an up at (1,1), 50 ms apart, with the same down time, which the view takes as a
     * single tap.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
