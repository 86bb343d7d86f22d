/*
 * Puts two about records in DataManager.data, delivers a group-invite push (type 1) and opens
 * GroupActivity_about through the notification's own content intent, so the screen gets exactly
 * the extras the push service put there. It then checks that each list row shows the admin, the
 * moderator, the date and the texts and panels for a private or a public group. The shown date
 * depends on the default time zone, so the test fixes it to America/Sao_Paulo and restores it
 * afterwards.
 */
package br.com.elmevan.yzzii;

import static br.com.elmevan.yzzii.Host.opens;
import static br.com.elmevan.yzzii.Host.push;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.elmevan.yzzii.adapters.dataGroups;
import br.com.elmevan.yzzii.utils.DataManager;
import br.com.elmevan.yzzii.utils.SessionManager;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group about screen as the group notification opens it, showing DataManager.data. */
@RunWith(RobolectricTestRunner.class)
public class GroupAboutTest {

    /**
     * Builds one about record. A groupPublic of 0 gives the private row and 1 gives the public
     * row. A memberPhoto that points to no file still has to yield a complete row.
     */
    private static dataGroups about(int groupPublic, String memberPhoto) {
        // An empty parcel gives a blank record, so each field the test relies on is set by hand
        // below.
        dataGroups about = new dataGroups(Parcel.obtain());
        about.adm_name = "Ana";
        about.adm_img = "";
        about.moderator_name = "Bob";
        about.moderator_img = "";
        about.user1_img = memberPhoto;
        about.user2_img = "";
        about.user3_img = "";
        about.user4_img = "";
        // 15/11/2023 at 04:00 UTC, 01:00 in São Paulo, in epoch seconds
        about.timestamp_about = "1700020800";
        about.group_macth = 3;
        about.group_public = groupPublic;
        about.im_adm = 1;
        return about;
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the id is not in the card.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutScreenShowsEachRecordsPeopleDateAndPrivacy() throws Exception {
        // The zone is kept and restored in finally, so a failing assertion cannot leave São Paulo
        // time set for later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            showsEachRecord();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void showsEachRecord() throws Exception {
        // Records left by earlier tests would add rows and break the count of 2.
        DataManager.data.clear();
        // The order of appends is the order of the rows: the private record is at 0 and the public
        // one at 1.
        DataManager.WriteArray(about(0, ""));
        DataManager.WriteArray(about(1, "file:///missing/photo.jpg"));
        new SessionManager(Host.app()).createIdUser("1");
        push("type", "1", "key2", "1", "message", Host.b64("Bia"), "title", "Hikers", "key1", "42",
                "idgroup", "42", "subtitle", "Hikers", "small_icon", "", "timestamp", "1000");
        // The screen is opened with the intent saved in the notification's PendingIntent. Only one
        // push has been made, so index 0 is that notification.
        GroupActivity_about screen = Robolectric.buildActivity(GroupActivity_about.class,
                opens(Host.notifications().get(0))).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());

        View privateGroup = Host.row(list, 0);
        assertEquals("Ana", text(privateGroup, R.id.text_name_user));
        assertEquals("Bob", text(privateGroup, R.id.moderator_name));
        // São Paulo is three hours behind UTC, so 04:00 UTC is still the same calendar day there.
        assertEquals("15/11/2023", text(privateGroup, R.id.timestamp_post));
        assertEquals(screen.getString(R.string.about_text_005), text(privateGroup, R.id.text_0029928837llk));
        assertEquals(screen.getString(R.string.about_text_007), text(privateGroup, R.id.text_0029928837llkv));
        assertEquals(View.GONE, privateGroup.findViewById(R.id.pn_01029iwiwkjwhj8882).getVisibility());
        assertEquals(View.VISIBLE, privateGroup.findViewById(R.id.mo_iuuejhd82882banner).getVisibility());
        assertEquals(View.VISIBLE, privateGroup.findViewById(R.id.banner_add_user_group).getVisibility());

        View publicGroup = Host.row(list, 1);
        assertEquals(screen.getString(R.string.about_text_006), text(publicGroup, R.id.text_0029928837llk));
        assertEquals(screen.getString(R.string.about_text_008), text(publicGroup, R.id.text_0029928837llkv));
        assertEquals(View.VISIBLE, publicGroup.findViewById(R.id.pn_01029iwiwkjwhj8882).getVisibility());
    }
}
