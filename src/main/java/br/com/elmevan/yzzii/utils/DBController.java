/*
 * Stores per-user chat summary rows in a private SQLite database. The caller names the table in
 * every call, so several tables with the same ten columns share one file. The helper's onCreate
 * and onUpgrade do nothing, so checkTable must create a table before the other methods read or
 * write it. Most methods get a handle with openOrCreateDatabase, pass it through openDb, run one
 * statement and close it with closeDB, while isServerIdExist goes through the helper's own
 * readable database. Rows are keyed by the id column, and getSumaryChat turns rows into maps, then
 * JSON, then User objects through Gson.
 */
package br.com.elmevan.yzzii.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.elmevan.yzzii.chat.Util;
import br.com.elmevan.yzzii.domain.User;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBController extends SQLiteOpenHelper {

	private static final String LOGCAT = "DBController";

	/**
	 * Used both as the helper's database name and in every openOrCreateDatabase call, so both
	 * paths reach the same file.
	 */
	private final static String DB = "CHAT_USERSNew";

	/**
	 * Context for the methods that open the database themselves; only getNumberNewMessages checks
	 * it for null.
	 */
	private Context mContext = null;
	private boolean isOpen = false;

	/**
	 * Version 1 with empty onCreate and onUpgrade, so the helper never creates or migrates tables.
	 */
	public DBController(Context context) {
		super(context, DB, null, 1);

		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Writes one row. With a non-null context it opens and closes a handle around insertOrUpdate,
	 * which opens its own handle from mContext; a null context does nothing.
	 */
	public void createDB(String table, int cod, Context context, String regId,
			long id_user, String nickname, int numberNewMessages,
			String isTyping, long timemStamp, String lastMsgUser,
			String typeMsg, String status, String lastMessage) {

		if (context != null) {
			SQLiteDatabase sampleDB = openDb(
					context.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), context);
			this.insertOrUpdate(table, cod, regId, id_user, nickname,
					numberNewMessages, isTyping, timemStamp, lastMsgUser,
					typeMsg, status, lastMessage);
			closeDB(sampleDB, false); // IMPORTANT: need to ensure close
			sampleDB.getPath();
		}

	}

	/**
	 * Creates the table with the ten summary columns if it is missing, and calling it again
	 * changes nothing. Other methods on a table that was never created fail with a no-such-table
	 * SQLiteException.
	 */
	public void checkTable(Context context, String table) {

		SQLiteDatabase sampleDB = openDb(
				context.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), context);

		// criar tabela
		String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + table
				+ " (regId VARCHAR, nickname VARCHAR, lastMsgUser VARCHAR,id LONG ,numberNewMessages INT ,isTyping VARCHAR,timestamp LONG,typeMsg VARCHAR,status VARCHAR,lastMessage VARCHAR);";
		sampleDB.execSQL(CREATE_CONTACTS_TABLE);
		closeDB(sampleDB, false);

	}

	/**
	 * Counts rows with the given id and inserts a new row when there are none; otherwise every row
	 * with that id is updated. On update lastMsgUser is written only when cod is 0, so cod 1, for
	 * example, keeps the stored lastMsgUser while the other nine columns change.
	 */
	public void insertOrUpdate(String table, int cod, String regId,
			long id_user, String nickname, int numberNewMessages,
			String isTyping, long timemStamp, String lastMsgUser,
			String typeMsg, String status, String lastMessage) {

		ContentValues values = new ContentValues();
		Cursor cursor = null;
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		int id = 0;
		String selectQuery = "SELECT COUNT(*) FROM " + table + " where id='"
				+ id_user + "'";

		try {
			cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				Log.d(LOGCAT, "getNumberNewMessages" + cursor.getString(0));
				// COUNT(*) always yields exactly one row; its value is read as text and parsed.
				id = Integer.parseInt(cursor.getString(0));
			}
			if (id == 0) {

				values.put("nickname", nickname);
				values.put("regId", regId);
				values.put("id", id_user);
				values.put("numberNewMessages", numberNewMessages);
				values.put("isTyping", isTyping);
				values.put("timestamp", timemStamp);
				values.put("lastMsgUser", lastMsgUser);
				values.put("typeMsg", typeMsg);
				values.put("status", status);
				values.put("lastMessage", lastMessage);

				System.out.println("insertOrUpdate: insert-" + values);

				database.insert(table, null, values);

			} else {

				values.put("nickname", nickname);
				values.put("regId", regId);
				values.put("id", id_user);
				values.put("numberNewMessages", numberNewMessages);
				values.put("isTyping", isTyping);
				values.put("timestamp", timemStamp);

				if (cod == 0)
					values.put("lastMsgUser", lastMsgUser);

				values.put("typeMsg", typeMsg);
				values.put("status", status);
				values.put("lastMessage", lastMessage);

				System.out.println("insertOrUpdate: update-" + values);

				database.update(table, values, "id=" + id_user, null);

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	/**
	 * True when at least one row has this id and false otherwise; the id is bound as a string
	 * parameter.
	 */
	public boolean isServerIdExist(long server_id, String table) {

		SQLiteDatabase db = getWritableDatabase();

		String countQuery = "SELECT COUNT(*) FROM " + table + " WHERE id=?";
		SQLiteDatabase db1 = this.getReadableDatabase();
		Cursor cursor = db1.rawQuery(countQuery,
				new String[] { String.valueOf(server_id) });
		Boolean count = false;
		try {
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					count = true;
				} else {
					count = false;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Reads up to 100 rows, newest timestamp first, into string maps, wraps them in a JSONArray
	 * and lets Gson build a User from each object. isTyping is always reported as "false" and the
	 * status goes under the key "Status", so User's field names decide which keys are filled. An
	 * empty table gives an empty list.
	 */
	public ArrayList<User> getSumaryChat(String table) {
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		ArrayList<User> messages = new ArrayList<User>();
		ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		Log.i("getSumaryChat", "DB_FAVORITE");
		Cursor cursor = null;
		String selectQuery = "SELECT id,regId, nickname, lastMsgUser, numberNewMessages, isTyping,timestamp,typeMsg,status,lastMessage  FROM "
				+ table + " ORDER BY timestamp DESC limit 100 ";
		cursor = database.rawQuery(selectQuery, null);
		try {
			if (cursor.moveToFirst()) {

				do {
					map = new HashMap<String, String>();
					map.put("nickname", cursor.getString(2));
					map.put("regId", cursor.getString(1));
					map.put("id", String.valueOf(cursor.getInt(0)));
					map.put("numberNewMessages",
							String.valueOf(cursor.getInt(4)));
					map.put("isTyping", "false");
					map.put("timestamp", String.valueOf(cursor.getLong(6)));
					map.put("lastMsgUser", cursor.getString(3));
					map.put("typeMsg", cursor.getString(7));
					map.put("Status", cursor.getString(8));
					map.put("lastMessage", cursor.getString(9));
					wordList.add(map);

				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (wordList != null) {
			try {
				Gson gson = new Gson();
				// JSONArray wraps each map as a JSONObject. On a JSONException the stack trace is
				// printed and the users built so far are returned.
				JSONArray jArray = new JSONArray(wordList);
				JSONObject json_data;
				User m = null;

				int tamI = jArray.length();
				for (int i = 0; i < tamI; i++) {

					json_data = jArray.getJSONObject(i);

					m = gson.fromJson(json_data.toString(), User.class);
					messages.add(m);
				}

				Log.i("getSumaryChat", "->" + jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		closeDB(database, false);
		return messages;
	}

	/**
	 * Deletes every row with this id; the id is bound as a parameter.
	 */
	public void deleteChat(String id, String table) {
		Log.d(LOGCAT, "delete");

		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		String deleteQuery = "DELETE FROM " + table + " where id=?";

		Log.d("query", deleteQuery);
		database.execSQL(deleteQuery, new Object[] { String.valueOf(id) });

		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	/**
	 * Returns numberNewMessages of the first row with this id, or 0 when mContext is null or no
	 * row matches.
	 */
	public int getNumberNewMessages(String id, String table) {

		int data = 0;
		Cursor cursor = null;
		if (mContext != null) {
			SQLiteDatabase database = openDb(
					mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

			String selectQuery = "SELECT numberNewMessages FROM " + table
					+ " where id=?";
			try {
				cursor = database.rawQuery(selectQuery,
						new String[] { String.valueOf(id) });

				if (cursor.moveToFirst()) {
					Log.d(LOGCAT,
							"getNumberNewMessages" + cursor.getString(0));

					data = Integer.parseInt(cursor.getString(0));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			closeDB(database, false);
		}

		return data;
	}

	/**
	 * Resets the new-message counter of every row with this id to 0.
	 */
	public void updateNewMessage(String id, String table) {
		Log.d(LOGCAT, "updateNewMessage");
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		String updateQuery = "UPDATE  " + table
				+ " set numberNewMessages='0'  where id=?";

		Log.d("query", updateQuery);
		database.execSQL(updateQuery, new Object[] { String.valueOf(id) });

		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	/**
	 * Sets timestamp for every row with this id; the time is written into the SQL text and the id
	 * is bound.
	 */
	public void updateTimeStamp(String id, long time, String table) {
		Log.d(LOGCAT, "updateTimeStamp" + "-" + time);
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		String updateQuery = "UPDATE  " + table + " set timestamp='" + time
				+ "'  where id=?";

		Log.d("query", updateQuery);
		database.execSQL(updateQuery, new Object[] { String.valueOf(id) });

		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	/**
	 * Returns the timestamp of the first matching row, or 0 when none matches.
	 */
	public long getTimeStamp(String id, String table) {

		long data = 0;
		Cursor cursor = null;

		String selectQuery = "SELECT timestamp FROM " + table + " where id=?";
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		try {
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				Log.d(LOGCAT, "getNumberNewMessages" + cursor.getString(0));

				data = Long.parseLong(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false);

		return data;
	}

	/**
	 * Removes rows whose id is 0; deleteAll removes all the others, so calling both empties the
	 * table.
	 */
	public void deleteUserNull(String table) {
		Log.d(LOGCAT, "delete");

		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		String deleteQuery = "DELETE FROM " + table + " where id='0'";

		Log.d("query", deleteQuery);
		database.execSQL(deleteQuery);

		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	public void deleteAll(String table) {
		Log.d(LOGCAT, "delete");

		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);

		String deleteQuery = "DELETE FROM " + table + " where id<>'0'";

		Log.d("query", deleteQuery);
		database.execSQL(deleteQuery);

		closeDB(database, false); // IMPORTANT: need to ensure close

	}

	/**
	 * Returns the stored status, which may be null, or "0" when no row matches. SQLite column
	 * names ignore case, so Status reads the status column.
	 */
	public String getStatusUser(String id, String table) {

		String data = "0";

		Cursor cursor = null;

		String selectQuery = "SELECT Status FROM " + table + " where id=?";
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		try {
			cursor = database.rawQuery(selectQuery,
					new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				Log.d(LOGCAT, "Status" + cursor.getString(0));

				data = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false);

		return data;
	}

	/**
	 * True only when Util.isMyApplicationTaskOnTop returns true, a row with this id exists and its
	 * status is not null. Otherwise the database is not read, or false is returned.
	 */
	public Boolean getFavoriteUser(String id, String table) {

		Boolean data = false;

		Cursor cursor = null;

		String selectQuery = "SELECT Status FROM " + table + " where id=?";

		if (Util.isMyApplicationTaskOnTop(mContext)) {
			SQLiteDatabase database = openDb(
					mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
			try {
				cursor = database.rawQuery(selectQuery,
						new String[] { String.valueOf(id) });

				if (cursor.moveToFirst()) {
					Log.d(LOGCAT, "Statuswwwww" + cursor.getString(0) + "id"
							+ id);

					if (cursor.getString(0) != null)
						data = true;
					else
						data = false;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			closeDB(database, false);
		}

		return data;
	}

	/**
	 * Counts rows whose status is the text '0' and returns the count as a string, or "0" when
	 * there are none; three such rows, for example, give "3".
	 */
	public String getNumberFavoritsOn(String table) {

		String data = "0";

		Cursor cursor = null;

		String selectQuery = "SELECT id FROM " + table + " where status='0'";
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		try {
			cursor = database.rawQuery(selectQuery, null);

			int count = cursor.getCount();
			if (count > 0) {
				data = String.valueOf(count);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false);

		return data;
	}

	/**
	 * Works like getNumberFavoritsOn but counts every row in the table.
	 */
	public String getNumberFavorits(String table) {

		String data = "0";

		Cursor cursor = null;

		String selectQuery = "SELECT id FROM " + table + " ";
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		try {
			cursor = database.rawQuery(selectQuery, null);

			int count = cursor.getCount();
			if (count > 0) {
				data = String.valueOf(count);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false);

		return data;
	}

	/**
	 * Returns how many rows have this id, for example 2 when two rows share it, or 0 when none
	 * match.
	 */
	public int getTableUser(Long id, String table) {

		int data = 0;
		Cursor cursor = null;

		String selectQuery = "SELECT COUNT(*) FROM " + table + " where id='"
				+ id + "'";
		SQLiteDatabase database = openDb(
				mContext.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null), mContext);
		try {
			cursor = database.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				Log.d(LOGCAT, "getNumberNewMessages" + cursor.getString(0));

				data = Integer.parseInt(cursor.getString(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		closeDB(database, false);

		return data;
	}

	// =========================================================
	/**
	 * Reabre a conexao com o banco de dados
	 * 
	 * @param db
	 * @param context
	 * @return devolve a instance do banco
	 */
	public static SQLiteDatabase openDb(SQLiteDatabase db, Context context) {

		// A null context returns null without touching db. Otherwise an open db is returned as is,
		// and a closed one is replaced by a fresh handle to the same file.
		if (context != null) {
			String estado;
			if (db.isOpen())
				estado = "aberto";
			else
				estado = "fechado";

			System.out.println("MainDB.openDb Estado do banco: " + estado);

			if (!db.isOpen()) {
				db = context.openOrCreateDatabase(DB, Context.MODE_PRIVATE, null);
			}

			if (db.isOpen())
				estado = "aberto";
			else
				estado = "fechado";

			System.out.println("MainDB.openDb Novo estado do banco: " + estado);

			return db;
		} else {
			return null;
		}

	}

	/**
	 * Fecha a conexao com o banco de dados
	 * 
	 * @param db
	 * @param makeBackup
	 */
	public static void closeDB(SQLiteDatabase db, boolean makeBackup) {
		System.out.println("closeDB ...");
		// close do banco
		try {
			// A SQLiteException from close is logged, not rethrown; makeBackup only prints a line
			// and copies nothing.
			db.close();
		} catch (SQLiteException ex) {
			Log.e("closeDB", "Error  " + ex.toString());
		}

		if (makeBackup)
			System.out.println("backuping...");

	}

}
