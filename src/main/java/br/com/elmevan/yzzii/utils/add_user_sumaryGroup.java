/*
 * Pushes a one-entry group summary into the session's group list under the key "my_feed_002".
 * onRun stores its arguments in static fields. When the group id is non-blank, it fills the shared
 * groupsData_L with the image, the name, a fixed last-message string, the current time, one
 * notification and one member. It then passes a one-element list to session.updateListGroupUser.
 */
package br.com.elmevan.yzzii.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.adapters.dataGroups;

import java.util.Date;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class add_user_sumaryGroup {

  public static SessionManager session;

  private static ProgressDialog pDialog;

  private static Handler updateBarHandler;

  private static Context mcontext = null;

  private static Boolean statusmTask1 = false;

  private static Boolean statusmTask2 = false;


    public static String img_group = null;
    public static String group_name = null;
    public static String id_group = null;
    public static String id_user = null;
    /**
     * One instance shared by every onRun call; each call overwrites its fields.
     */
    public static dataGroups groupsData_L = new dataGroups(Parcel.obtain());

  public static void onRun(SessionManager sessionn, String img_groupS,String group_nameS, String id_groupS,Context context) {
     Log.i("add_user_sumaryGroup","--> onRun");
    img_group = img_groupS;
    group_name = group_nameS;
      id_group = id_groupS;

    session  = sessionn;
      updateBarHandler = new Handler();
      // A null or blank id skips the update entirely. Otherwise the trimmed id must be an integer,
      // for example " 42 " becomes 42, or parseInt throws NumberFormatException.
      if(( id_group != null) && (id_group.trim().length() > 0)){
          Log.i("add_user_sumaryGroup","--> add");

            groupsData_L.group_last_msg = context.getResources().getString(R.string.msg_groups_00001013);
            groupsData_L.group_img = img_group;
            groupsData_L.group_name = group_name;
            groupsData_L.group_notifi = 1;
            groupsData_L.group_time = String.valueOf(new Date().getTime());
            groupsData_L.group_id = Integer.parseInt(id_group.trim());
            groupsData_L.timestamp = String.valueOf(new Date().getTime());
            groupsData_L.group_members = 1;

          LinkedList<dataGroups>  lln = new LinkedList<dataGroups>();
          lln.add(groupsData_L);
          session.updateListGroupUser(lln, "my_feed_002");

      }
  }

}
