package br.com.elmevan.yzzii;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import br.com.elmevan.yzzii.domain.GCMPushReceiverService;
import br.com.elmevan.yzzii.domain.PushMessage;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do in the host's place: deliver GCM pushes and put a screen on top. */
final class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String b64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** Starts the push service with the payload as GCM does, and waits until it stops itself. */
    static GCMPushReceiverService push(String... payload) throws InterruptedException {
        Intent intent = new Intent(app(), GCMPushReceiverService.class).putExtra("from", "gcm-sender");
        for (int i = 0; i < payload.length; i += 2) {
            intent.putExtra(payload[i], payload[i + 1]);
        }
        GCMPushReceiverService service = Robolectric.buildService(GCMPushReceiverService.class, intent)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue("push not handled", shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The running task the activity manager reports, with the given activity on top. */
    static void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), activity);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The row at the position, laid out on a screen tall enough to hold it. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Collects what the push service posts on EventBus until it is unregistered. */
    public static class Events {
        final List<PushMessage> got = new CopyOnWriteArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(PushMessage pushMessage) {
            got.add(pushMessage);
        }
    }
}
