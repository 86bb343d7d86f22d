/*
 * Keeps the signed-in user's profile fields and several JSON lists (chat messages, chat summaries,
 * groups) in one private SharedPreferences file. Profile setters each store one value and commit,
 * and some of them also raise the login flag that isLoggedIn and checkLogin read. List methods
 * keep a JSON array string under a key made by adding "_size" to a caller-supplied id, parse it
 * with org.json, edit entries matched on "id", "group_id" or another field, and write it back;
 * Gson turns incoming objects into JSON first. A JSONException is caught and printed, so the
 * stored value stays as last committed.
 */
package br.com.elmevan.yzzii.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import br.com.elmevan.yzzii.adapters.Message;
import br.com.elmevan.yzzii.adapters.dataGroups;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.interfaces.SplashScreen;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every instance opens the same file by PREF_NAME, and Android returns one shared
 * SharedPreferences object per name within a process, so separate instances see each other's
 * writes.
 */
public class SessionManager {

    /**
     * Set to true by createNikName, createStatus, createIdUser and createLoginSession, but not by
     * the image, name, token or match setters. It goes back to absent, and so reads as false, only
     * when logoutUser clears the file.
     */
    private static final String IS_LOGIN = "IsLoggedInnA";

    /**
     * The same file also holds every "_size" list, so anything that clears it drops the lists
     * along with the profile.
     */
    public static final String PREF_NAME = "appbr.whoischat22.ab.android";

    public static final String KEY_ID = "iduser";

    public static final String KEY_NAME = "fullname";

    public static final String NIKNAME = "nikname";

    public static final String STATUS = "status_user";

    public static final String KEY_EMAIL = "email";

    public static final String PHONE_NUMBER = "phone_number";

    public static final String TOKEN_ID_USER = "token_id_user";

    public static final String IMG_PROFILE = "img_profile";

    /**
     * The three match slots are written together by createMatchSession and read back by
     * getUserDetails.
     */
    public static final String MATCH_USER_1 = "macth_1";

    public static final String MATCH_USER_2 = "macth_2";

    public static final String MATCH_USER_3 = "macth_3";

    /**
     * MODE_PRIVATE limits the file to this app's user id.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    Context _context;

    /**
     * Taken once in the constructor and used for every read in this class.
     */
    SharedPreferences pref;
    /**
     * A single Editor is reused by every method, so anything one call leaves pending on it is
     * written by the next commit or apply made through this instance.
     */
    SharedPreferences.Editor editor;

    /**
     * True on API 9 and later, where Editor.apply exists; commitL is the only reader.
     */
    private boolean mUseApply;

    /**
     * The context is kept for startActivity in checkLogin and logoutUser. If it is not an
     * Activity, the NEW_TASK flag those methods set is what lets the launch go through.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        mUseApply = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Raises the login flag and stores the nickname in one synchronous commit. The boolean that
     * commit returns is not checked.
     */
    public void createNikName(String nik){
        // Storing nikname in pref
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(NIKNAME, nik);

        // commit changes
        editor.commit();
    }

    /**
     * Raises the login flag together with the status text, so a stored status alone makes
     * isLoggedIn true.
     */
    public void createStatus(String status){
        // Storing status in pref
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(STATUS, status);

        // commit changes
        editor.commit();
    }

    /**
     * Like createStatus, but stores the user id under "iduser", which getUserDetails returns under
     * KEY_ID.
     */
    public void createIdUser(String iduser){
        // Storing user id in pref
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_ID, iduser);

        // commit changes
        editor.commit();
    }

    /**
     * Raises the login flag and stores the phone number in the same commit, so both land together
     * or neither does.
     */
    public void createLoginSession(String phone_number){
        // Storing login flag in pref
        editor.putBoolean(IS_LOGIN, true);

        // Storing phone number in pref
        editor.putString(PHONE_NUMBER, phone_number);

        // commit changes
        editor.commit();
    }

    /**
     * Leaves the login flag alone. A session that only ever calls this still reads as logged out.
     */
    public void createImgProfileSession(String imgprofile){
        // store imgprofile in pref
        editor.putString(IMG_PROFILE, imgprofile);

        // commit changes
        editor.commit();
    }

    /**
     * Stores the full name without touching the login flag.
     */
    public void createFullNameSession(String fullname){
        //Fullname
        editor.putString(KEY_NAME, fullname);
        // commit changes
        editor.commit();
    }

    /**
     * Stores the token without touching the login flag.
     */
    public void createTokenSession(String token){
        //token_id_user
        editor.putString(TOKEN_ID_USER, token);
        // commit changes
        editor.commit();
    }

    /**
     * All three values go out in one commit. Passing null for a slot removes that key, and
     * getUserDetails then reports it as null.
     */
    public void createMatchSession(String match1, String match2, String match3){
        //match users
        editor.putString(MATCH_USER_1, match1);
        editor.putString(MATCH_USER_2, match2);
        editor.putString(MATCH_USER_3, match3);
        // commit changes
        editor.commit();
    }


    /**
     * Does nothing when the flag is true. When it is false it only starts the splash screen and
     * does not finish or return from the calling screen, so the caller keeps running.
     */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to the splash screen
            Intent i = new Intent(_context, SplashScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Replaces the flags set above; starts in a new task
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starting the splash screen
            _context.startActivity(i);
        }

    }

    /**
     * Builds a new map on every call with the same eleven keys, and any key never stored maps to
     * null. Changing the map does not touch the stored preferences.
     */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();

        // id user
        user.put(KEY_ID, pref.getString(KEY_ID, null));
        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // MACTH USER
        user.put(MATCH_USER_1, pref.getString(MATCH_USER_1, null));
        user.put(MATCH_USER_2, pref.getString(MATCH_USER_2, null));
        user.put(MATCH_USER_3, pref.getString(MATCH_USER_3, null));

        // img_url
        user.put(IMG_PROFILE, pref.getString(IMG_PROFILE, null));

        // phone_number
        user.put(PHONE_NUMBER, pref.getString(PHONE_NUMBER, null));

        // token
        user.put(TOKEN_ID_USER, pref.getString(TOKEN_ID_USER, null));

        // nikname
        user.put(NIKNAME, pref.getString(NIKNAME, null));

        // status
        user.put(STATUS, pref.getString(STATUS, null));

        // return user
        return user;
    }

    /**
     * clear() removes every key in the file, including each "_size" list, not only the profile
     * fields. It is committed before the splash screen is started.
     */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to the splash screen
        Intent i = new Intent(_context, SplashScreen.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Replaces the flags set above; starts in a new task
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting the splash screen
        _context.startActivity(i);
    }

    /**
     * Defaults to false when the key is absent, as on first run or after logoutUser.
     */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }


    /**
     * Stores the caller's string as it is, without checking that it is JSON. A null list leaves
     * the old value. The key is the second argument plus "_size", so user "42" writes "42_size".
     */
    public void writeList(String list, String user) {

                        if (list != null) {
                           // putString returns the same Editor, which is why commit can be chained
                           // here.
                           editor.putString(user + "_size", list).commit();
                        }


    }



    /**
     * Returns the raw stored text, or null when the key is missing.
     */
    public String readList(String user_id) {
        return pref.getString(user_id + "_size", null);
    }


    /**
     * Returns a new list in reverse stored order: stored [a,b,c] gives [c,b,a]. A missing key
     * gives an empty list.
     */
    public ArrayList<Message> readListChat(String user) {

            String data = pref.getString(user + "_size", null);

            ArrayList<Message> messages = new ArrayList<Message>();

            if (data != null) {
                try {

                    Gson gson = new Gson();

                    // Text that is not a JSON array throws here, and the method returns the empty
                    // list.
                    JSONArray jArray = new JSONArray(data);
                    for (int i = jArray.length()- 1; i >=  0; i--) {
                        // Each element is turned back into text and mapped by Gson onto Message
                        // fields by name. A non-object element throws, and the messages added
                        // before it are still returned.
                        Message m = gson.fromJson(jArray.getJSONObject(i).toString(), Message.class);
                        messages.add(m);
                    }
                    // Goes to standard output, not to the Android log used elsewhere in this
                    // class.
                    System.out.println("GET readListChat:" + jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        return messages;
    }
    /**
     * Same parsing as readListChat, but it keeps stored order and builds User objects. A failure
     * part way returns the users read before it.
     */
    public ArrayList<User> readListChatUser(String user) {

        String data = pref.getString(user + "_size", null);

        ArrayList<User> messages = new ArrayList<User>();

        if (data != null) {
            try {

                Gson gson = new Gson();

                JSONArray jArray = new JSONArray(data);

                int tamI = jArray.length();

                for (int i = 0; i < tamI; i++) {
                    User m = gson.fromJson(jArray.getJSONObject(i).toString(), User.class);
                    messages.add(m);
                }
                Log.i("readListChatUser", "->" + jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return messages;
    }


    /**
     * The whole list is serialized, but when a list is already stored only its first element is
     * appended. Stored [m1] plus messages [m2,m3] becomes [m1,m2].
     */
    public void writeListChat(LinkedList<Message> messages, String user) {

        Gson gson = new Gson();

        ArrayList<Message> textList = new ArrayList<Message>();
        textList.addAll(messages);

        // Gson writes the ArrayList as JSON array text, which is the format every reader here
        // expects.
        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        Log.i("writeListChat1", "->" + data + "_" + jsonText);

        // An empty stored string counts as absent, so it is replaced by the whole new list.
        if (data != null && !data.equals("")) {
            try {
                JSONArray jArray = new JSONArray(data);
                // With an empty messages list this array has no index 0, so getJSONObject(0)
                // throws and nothing is written.
                JSONArray jArray2 = new JSONArray(jsonText);

                jArray.put(jArray2.getJSONObject(0));

                // apply updates the in-memory map at once and writes the file in the background,
                // so a read right after this call already sees the appended entry.
                editor.putString(user + "_size", String.valueOf(jArray)).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            editor.putString(user + "_size", jsonText).commit();
            Log.i("writeListChat3", "->" + jsonText);
        }




    }

    /**
     * Appends the first user to the stored list, or stores the whole list when nothing is there
     * yet.
     */
    public void writeListChatUser(LinkedList<User> users, String user) {

        Gson gson = new Gson();

        ArrayList<User> textList = new ArrayList<User>();


        textList.addAll(users);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        if (data != null) {

            Log.i("writeListChatUser", "->" + data + "_" + jsonText);

            try {
                JSONArray jArray = new JSONArray(data);
                JSONArray jArray2 = new JSONArray(jsonText);

                String text;

                int tamI = jArray.length();

                // Reads each stored "id" only for logging, so the append below happens whether or
                // not that id is already present. A stored entry without "id" throws here and
                // nothing is appended.
                for (int i = 0; i < tamI; i++) {
                   text = jArray.getJSONObject(i).getString("id");
                    Log.i("verifica se existe","->1" + text);

                }

                // Only index 0 of the new users is added. Any further users passed in are dropped.
                jArray.put(jArray2.getJSONObject(0));

                Log.i("writeListChatUser", "->1" + jArray);

                editor.putString(user + "_size", String.valueOf(jArray)).commit();








            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("writeListChatUser2", "->1" + jsonText);

        // The Gson text is parsed and printed again, so what gets stored is org.json's rendering
        // of the list.
        try {
            JSONArray jArray = new JSONArray(jsonText);
            editor.putString(user + "_size", String.valueOf(jArray)).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        }




    }

    /**
     * Replaces the stored list with the given messages in reverse order; the old content is only
     * parsed.
     */
    public void updateListChat(ArrayList<Message> messages, String user, int messagesSize) {

        Gson gson = new Gson();

        ArrayList<Message> textList = new ArrayList<Message>();
        textList.addAll(messages);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        Log.i("writeListChat1", "->" + data + "_" + jsonText);

        // With nothing stored, the list is saved in the given order without reversing.
        if (data != null && !data.equals("")) {

            JSONArray jArray = null;
            JSONArray jArray2 = null;
            JSONArray newJsonArray = null;
            try {
                 jArray = new JSONArray(data);
                jArray2 = new JSONArray(jsonText);

                newJsonArray = new JSONArray();

                // Reverses the list: messages [a,b,c] are stored as [c,b,a], and readListChat
                // reverses again to give back [a,b,c].
                for ( int index = jArray2.length() - 1; index >= 0; index--){
                    newJsonArray.put(jArray2.getJSONObject(index));
                }

                Log.i("writeListChat2", "->" + jArray2);



            } catch (JSONException e) {
                e.printStackTrace();
            }


            editor.putString(user + "_size", String.valueOf(newJsonArray)).commit();


        } else {
            editor.putString(user + "_size", jsonText).commit();
            Log.i("writeListChat3", "->" + jsonText);
        }




    }


    /**
     * Replaces the stored list with the given users in both branches. The old value is parsed only
     * as a check, and if it does not parse, the old text stays.
     */
    public void updateListChatUser(ArrayList<User> users, String user) {

        Gson gson = new Gson();

        ArrayList<User> textList = new ArrayList<User>();
        textList.addAll(users);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        if (data != null) {

            Log.i("updateListChatUser", "->" + data + "_" + jsonText);

            try {



                JSONArray jArray = new JSONArray(data);
                JSONArray jArray2 = new JSONArray(jsonText);

                Log.i("updateListChatUser", "->1" + jArray);

                // The raw Gson text is stored, not the parsed array.
                editor.putString(user + "_size", jsonText).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("updateListChatUser", "->1" + jsonText);
            try {
                JSONArray jArray2 = new JSONArray(jsonText);
                editor.putString(user + "_size", String.valueOf(jArray2)).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Only the static argument type picks this overload over the ArrayList one. A LinkedList
     * merges a timestamp into existing entries, while an ArrayList replaces the whole list.
     */
    public void updateListChatUser(LinkedList<User> users, String user) {

        Gson gson = new Gson();

        ArrayList<User> textList = new ArrayList<User>();
        textList.addAll(users);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        if (data != null) {

            Log.i("writeListChatUser", "->" + data + "_" + jsonText);

            try {



                JSONArray jArrayExist = new JSONArray(data);
                JSONArray  jArrayAtual = new JSONArray(jsonText);

                // Only the first new user is looked at. If the users list is empty,
                // getJSONObject(0) throws on the first pass and nothing changes.
                int tamI = jArrayExist.length();

                for (int i = 0; i < tamI; i++) {

                    String id_exist = jArrayExist.getJSONObject(i).getString("id");



                    // On an id match the stored entry takes the new user's timestamp, copied as a
                    // string, and the list is committed once for each match.
                    if (jArrayAtual.getJSONObject(0).getString("id").equals(id_exist)) {

                        String timestamp_atual = jArrayAtual.getJSONObject(0).getString("timestamp");

                        jArrayExist.getJSONObject(i).put("timestamp", timestamp_atual);


                        Log.i("jArrayExist", "->1" + jArrayExist);
                        editor.putString(user + "_size", String.valueOf(jArrayExist)).commit();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {


            try {
                JSONArray jArray2 = new JSONArray(jsonText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The long id is compared as decimal text, so 42 matches a stored "id" of "42". Each removal
     * is committed at once.
     */
    public void removeListChatUser(long users, String user_id) {

        Gson gson = new Gson();

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(users);
                    Log.i("jArray.remove(i)", "->0" + jArray.getJSONObject(i).getString("id"));
                    if (jArray.getJSONObject(i).getString("id").equals(id)) {
                        Log.i("jArray.remove(i)", "->1" + id + "-" + jArray.getJSONObject(i).getString("id"));
                        jArray.remove(i);
                        Log.i("removeListChatUser", "->" + jArray);
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Sets "numberNewMessages" to 0 on every stored entry whose id matches the user's id as text,
     * committing after each match. With no match nothing is written.
     */
    public void updateSumarytChat(User u, String user_id) {

        Gson gson = new Gson();

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    Log.i("updateSumarytChat(i)", "->" + jArray.getJSONObject(i).getString("id") + "-" + u.getId());
                    String id = String.valueOf(u.getId());
                    if (jArray.getJSONObject(i).getString("id").equals(id)) {
                        jArray.getJSONObject(i).put("numberNewMessages", 0);
                        Log.i("updateSumarytChat(i)", "->1" + u.getId());
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * The key is deleted only if its value parses as a JSON array, because putString with null
     * removes it. Text that does not parse is left in place.
     */
    public void removeListChat(String user_id) {

        Gson gson = new Gson();

        String data = pref.getString(user_id + "_size", null);
        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                Log.i("removeListChat", "-");
                editor.putString(user_id + "_size", null).commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }





    /**
     * Moves the first group in the list to the front of the stored list by "group_id", dropping
     * any older copy first. Stored [A,B,C] plus new [B] becomes [A,C] after the removal and then
     * [B,A,C].
     */
    public void updateListGroupUser(List<dataGroups> users, String user) {

        Gson gson = new Gson();

        List<dataGroups> textList = new ArrayList<dataGroups>();
        textList.addAll(users);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        if (data != null) {

            Log.i("updateListGroupUser", "-> 1" + jsonText);

            int tot = 0;

            try {

                JSONArray jArray = new JSONArray(data);
                JSONArray jArray2 = new JSONArray(jsonText);

                int N = jArray.length();

                Log.i("updateListGroupUser", "-> 00" + N);


                // A stored entry with the new group_id is removed first; N is then read again,
                // so the N == 1, N == 0 and shift branches below choose by what remains.
                if (N > 0) {
                    // An empty groups list has no index 0 and throws here, leaving the stored list
                    // unchanged.
                    String id_user = jArray2.getJSONObject(0).getString("group_id");

                    int tamk = jArray.length();
                    for (int k = 0; k < tamk; k++) {
                        String id = String.valueOf(users);
                        Log.i("jArray.removeEE(i)", "->0" + id_user);
                        if (jArray.getJSONObject(k).getString("group_id").equals(id_user)) {
                            Log.i("jArray.removeEE(i)", "->1" + id + "-" + jArray.getJSONObject(k).getString("group_id"));

                            ++tot;

                            if (tot >= 1) {
                                jArray.remove(k--);
                                tamk--;
                                Log.i("removeListChatUserK", "->" + jArray);
                                // Each removal is committed at once, so if a later step throws,
                                // the stored list keeps the removal without the new head.
                                editor.putString(user + "_size", String.valueOf(jArray)).commit();
                            }

                        }
                    }
                }
                N = jArray.length();


            if (N == 1) {

                Log.i("updateListGroupUser", "->NNNNU" + jsonText);

                // Putting at index 1 on a one-element array grows it to two. Stored [A] plus new
                // [B] becomes [B,A].
                jArray.put(1, jArray.getJSONObject(0));
                jArray.put(0, jArray2.getJSONObject(0));
                editor.putString(user + "_size", String.valueOf(jArray)).commit();

            } else {


                if (N == 0) {

                    // When every stored entry was the same group, the whole new list replaces the
                    // stored one.
                    editor.putString(user + "_size", jsonText).commit();
                    Log.i("updateListGroupUser", "UNO " + jsonText);



                } else {


                    // This branch compares the current head with the new group.
                    String GroupUnity1 = jArray.getJSONObject(0).getString("group_id");
                    String GroupUnity2 = jArray2.getJSONObject(0).getString("group_id");



                    if (!GroupUnity1.equals(GroupUnity2)) {
                        Log.i("updateListGroupUser", "-> 3" + jsonText);


                        // shift every entry one position up and put the new group first
                        for (int index = jArray.length()-1; index >= 0; index--) {





                            // Putting at length-1+1 on the first pass grows the array by one, and
                            // each lower index then copies onto the slot above it. After the [A,C]
                            // trace above, index 1 writes C to slot 2 and index 0 writes A to slot
                            // 1 and B to slot 0.
                            if (index == 0) {
                                jArray.put(index + 1, jArray.getJSONObject(index));
                                jArray.put(0, jArray2.getJSONObject(0));
                                Log.i("updateListGroupUser", "UNP " +index  + "-"+jArray2.getJSONObject(0).getString("group_id"));

                            } else {
                                jArray.put(index + 1, jArray.getJSONObject(index));

                                Log.i("updateListGroupUser", "UM " +index+ "-"+jArray.getJSONObject(index).getString("group_id"));
                            }


                }
                        Log.i("updateListGroupUser", "UN " + jArray);
                       editor.putString(user + "_size", String.valueOf(jArray)).commit();


                    } else {
                        jArray.put(0, jArray2.getJSONObject(0));

                        String v = jArray2.getJSONObject(0).getString("group_id");


                        // Nothing is committed when the new group_id is empty.
                        if (!v.equals("")) {
                        Log.i("updateListGroupUser", "UT " + jArray2.getJSONObject(0).getString("group_id"));
                        editor.putString(user + "_size", String.valueOf(jArray)).commit();
                         }

                    }

                }



            }



            } catch(JSONException e){
                e.printStackTrace();
            }
        }else{
            // With no stored list, all of the given groups are stored in their given order.
            Log.i("updateListGroupUser", "->1" + jsonText);
            try {
                JSONArray jArray = new JSONArray(jsonText);
                editor.putString(user + "_size", String.valueOf(jArray)).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches "group_id" against the decimal text of the long id and commits after each removal.
     */
    public void removeListGroupUser(long users, String user_id) {
        String data = pref.getString(user_id + "_size", null);
        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(users);
                    Log.i("removeListGroupUser", "-" + jArray.getJSONObject(i).getString("group_id"));
                    if (jArray.getJSONObject(i).getString("group_id").equals(id)) {
                        Log.i("removeListGroupUser", "RMV" + id + "-" + jArray.getJSONObject(i).getString("group_id"));
                        jArray.remove(i);
                        Log.i("removeListGroupUser", "->" + jArray);
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Resets the "group_notifi" counter to 0 on stored entries whose group_id matches the group's
     * id as text, with one commit for each match.
     */
    public void updateSumarytGroup(dataGroups u, String user_id) {

        Gson gson = new Gson();
        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(u.getGroup_id());
                    if (jArray.getJSONObject(i).getString("group_id").equals(id)) {
                        jArray.getJSONObject(i).put("group_notifi", 0);
                        Log.i("updateSumarytGroup(i)", "->1" + u.getGroup_id());
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns the "group_notifi" value of the last entry that matches, or 0 when the key is
     * missing or nothing matches. The value is read as text and parsed, so a non-numeric value
     * throws NumberFormatException, which this method does not catch.
     */
    public int getCounterNotifyGroups(long id, String user_id) {

        int counter = 0;

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String idd = String.valueOf(id);
                    if (jArray.getJSONObject(i).getString("group_id").equals(idd)) {
                        counter = Integer.parseInt(jArray.getJSONObject(i).getString("group_notifi"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return counter;
    }

    /**
     * Returns the "group_last_msg" of the last matching group, or an empty string when nothing
     * matches or the key is missing.
     */
    public String getLastMessgeGroups(long id, String user_id) {

        String counter = "";

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String idd = String.valueOf(id);
                    if (jArray.getJSONObject(i).getString("group_id").equals(idd)) {
                        counter = jArray.getJSONObject(i).getString("group_last_msg");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return counter;
    }


    /**
     * Moves the first user in the list to the front of the stored summary list by "id". The
     * matching and shifting work like updateListGroupUser, but removals are committed only with
     * the final write.
     */
    public void updateListSumaryChatUser(LinkedList<User> users, String user) {

        Gson gson = new Gson();

        List<User> textList = new ArrayList<User>();
        textList.addAll(users);

        String jsonText = gson.toJson(textList);

        String data = pref.getString(user + "_size", null);

        if (data != null) {



            // Only the exact text "[]" counts as empty here. Any other stored value goes through
            // the merge below.
            if (data.equals("[]")) {

                Log.i("updateListGroupUser", "->1" + jsonText);
                try {
                    JSONArray jArray2 = new JSONArray(jsonText);
                    editor.putString(user + "_size", String.valueOf(jArray2)).commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }else{



                int tot = 0;

                try {

                    JSONArray jArray = new JSONArray(data);
                    JSONArray jArray2 = new JSONArray(jsonText);

                    // Stored [A,B] plus new [A] becomes [B] after the removal, then one entry is
                    // left and the N == 1 branch gives [A,B].
                    int N = jArray.length();

                    // A stored entry with the new id is removed first; N is then read again, so
                    // the N == 1, N == 0 and shift branches below choose by what remains, and
                    // each commits jArray.
                    if (N > 0) {
                        String id_user = jArray2.getJSONObject(0).getString("id");

                        int tamk = jArray.length();
                        for (int k = 0; k < tamk; k++) {
                            String id = String.valueOf(users);
                            Log.i("jArray.removeEE(i)", "->0" + id_user);
                            if (jArray.getJSONObject(k).getString("id").equals(id_user)) {
                                Log.i("jArray.removeEE(i)", "->1" + id + "-" + jArray.getJSONObject(k).getString("id"));

                                ++tot;

                                if (tot >= 1) {
                                    jArray.remove(k--);
                                    tamk--;
                                    Log.i("removeListChatUserK", "->" + jArray);
                                }

                            }
                        }
                    }
                    N = jArray.length();


                    if (N == 1) {

                        Log.i("updateListGroupUser", "->NNNNU" + jsonText);

                        jArray.put(1, jArray.getJSONObject(0));
                        jArray.put(0, jArray2.getJSONObject(0));
                        editor.putString(user + "_size", String.valueOf(jArray)).commit();

                    } else {


                        if (N == 0) {

                            editor.putString(user + "_size", jsonText).commit();
                            Log.i("updateListGroupUser", "UNO " + jsonText);


                        } else {


                            String GroupUnity1 = jArray.getJSONObject(0).getString("id");
                            String GroupUnity2 = jArray2.getJSONObject(0).getString("id");


                            if (!GroupUnity1.equals(GroupUnity2)) {
                                Log.i("updateListGroupUser", "-> 3" + jsonText);


                                // shift every entry one position up and put the new user first
                                for (int index = jArray.length() - 1; index >= 0; index--) {
                                    // Stored [X,Y] plus new [Z] goes through index 1 (Y written to
                                    // slot 2) and then index 0 (X to slot 1, Z to slot 0), giving
                                    // [Z,X,Y].
                                    if (index == 0) {
                                        jArray.put(index + 1, jArray.getJSONObject(index));
                                        jArray.put(0, jArray2.getJSONObject(0));
                                        Log.i("updateListGroupUser", "UNP " + index + "-" + jArray2.getJSONObject(0).getString("id"));

                                    } else {
                                        jArray.put(index + 1, jArray.getJSONObject(index));

                                        Log.i("updateListGroupUser", "UM " + index + "-" + jArray.getJSONObject(index).getString("id"));
                                    }

                                }
                                Log.i("updateListGroupUser", "UN " + jArray);
                                editor.putString(user + "_size", String.valueOf(jArray)).commit();

                            } else {
                                jArray.put(0, jArray2.getJSONObject(0));

                                String v = jArray2.getJSONObject(0).getString("id");

                                if (!v.equals("")) {
                                    Log.i("updateListGroupUser", "UT " + jArray2.getJSONObject(0).getString("id"));
                                    editor.putString(user + "_size", String.valueOf(jArray)).commit();
                                    jArray.put(0, jArray2.getJSONObject(0));



                                }

                            }

                        }
                    }





                } catch (JSONException e) {
                    e.printStackTrace();
                }





            }


        } else {
            // With no stored list, all of the given users are stored as one array.
            Log.i("updateListGroupUser", "->1" + jsonText);
            try {
                JSONArray jArray = new JSONArray(jsonText);
                editor.putString(user + "_size", String.valueOf(jArray)).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Removes a stored message only when its "id" equals id_msg and its "MUserBan" equals the long
     * as text. Each removal is committed at once.
     */
    public void removeMsgGroupUserMessage(long users, String user_id, String id_msg) {



        String data = pref.getString(user_id + "_size", null);

        if (data != null) {

            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(users);

                    if (jArray.getJSONObject(i).getString("id").equals(id_msg) &&
                            jArray.getJSONObject(i).getString("MUserBan").equals(id)) {
                        jArray.remove(i);
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Removes every entry whose "MUserBan" matches. The paired i-- and tamI-- keep the scan on the
     * element that moved into the freed slot: in [X,X,Y] with X matching, both X entries go and
     * [Y] is committed.
     */
    public void removeListGroupUserMessage(long users, String user_id, String id_group) {


        String data = pref.getString(user_id + "_size", null);
        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(users);
                    Log.i("removeListGroupUserMessage", "-" + jArray.getJSONObject(i).getString("MUserBan"));
                    if (jArray.getJSONObject(i).getString("MUserBan").equals(id)) {
                        Log.i("removeListGroupUserMessage", "RMV" + id + "-" + jArray.getJSONObject(i).getString("MUserBan"));
                        jArray.remove(i--);
                        tamI--;
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The id is trimmed before comparing, so " 7 " matches group "7". Every match gets the new
     * "group_img" and its own commit.
     */
    public void updateImgGroup(String u, String user_id , String img){

        Gson gson = new Gson();

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = u.trim();
                    if (jArray.getJSONObject(i).getString("group_id").equals(id)) {
                        jArray.getJSONObject(i).put("group_img",img);
                        Log.i("updateImgGroup(i)", "->1"+ u);
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * Unlike the LinkedList overload of updateListChatUser, this writes "timestamp" as a JSON
     * number taken from the long.
     */
    public void updateTimestampUser(String id, String user_id , long time_stamp){

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {
            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    if (jArray.getJSONObject(i).getString("id").equals(id)) {
                        jArray.getJSONObject(i).put("timestamp",time_stamp);
                        editor.putString(user_id + "_size", String.valueOf(jArray)).commit();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Flushes whatever is pending on the shared editor. It uses apply, which returns before the
     * disk write, when mUseApply allows it, and commit, which blocks, otherwise.
     */
    public void commitL() {
        if (mUseApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns true if any stored entry's "ccuserid_user" equals users, and keeps scanning after a
     * match. If an earlier entry lacks that field, the JSONException ends the scan and the result
     * so far, often false, is returned.
     */
    public boolean check_friends(String users, String user_id) {


        boolean status = false;

        Gson gson = new Gson();

        String data = pref.getString(user_id + "_size", null);

        if (data != null) {

            try {
                JSONArray jArray = new JSONArray(data);
                int tamI = jArray.length();
                for (int i = 0; i < tamI; i++) {
                    String id = String.valueOf(users);
                    Log.i("jArray.check_friends(i)", "->0" + jArray.getJSONObject(i).getString("ccuserid_user"));
                    if (jArray.getJSONObject(i).getString("ccuserid_user").equals(id)) {
                        status = true;

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return status;
    }
}
