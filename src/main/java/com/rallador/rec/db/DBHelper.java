/*
 * Holds one process-wide SQLite connection to a database named after the application and offers
 * thin wrappers for insert, update, delete, raw queries and transactions. newInstance must run
 * before getInstance returns anything but null. The constructor opens the writable database at
 * once, so onCreate or onUpgrade runs at that moment. The schema has three tables: device records
 * per user, queued image names per user, and push messages per device. Transactions follow
 * SQLite's usual order: beginTx, then submitTx to mark success, then endTx, which commits only if
 * the transaction was marked.
 */
package com.rallador.rec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallador.rec.MApplication;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this version makes onUpgrade drop and rebuild every table on existing installs.
	 */
	private static final int DB_VERSION = 107;
	/**
	 * This is opened once in the constructor. closeDB sets it to null, and the wrappers cannot be
	 * used again until newInstance runs.
	 */
	private SQLiteDatabase sqlite;
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, MApplication.getInstance().getApplicationName(), null,	DB_VERSION);
		sqlite=getWritableDatabase();
	}

	public static void newInstance(Context mContext) {
		// Each call builds a new helper and opens a new writable connection.
		instance = new DBHelper(mContext);
	}

	public static DBHelper getInstance() {
		return instance;
	}

	public void delete(String tableName, String whereClause,
			String[] whereArgs) {
		sqlite.delete(tableName, whereClause, whereArgs);
	}

	public void update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		sqlite.update(table, values, whereClause, whereArgs);
	}

	public void insert(String table, ContentValues cv) {
		sqlite.insert(table, null, cv);
	}

	public Cursor query(String sql, String args[]) {
		return sqlite.rawQuery(sql, args);
	}

	public void beginTx() {
		sqlite.beginTransaction();
	}

	public void submitTx() {
		sqlite.setTransactionSuccessful();
	}

	public void endTx() {
		sqlite.endTransaction();
	}



	public void closeDB() {
		if (sqlite != null) {
			sqlite.close();
			sqlite=null;
		}
		// Clears the singleton as well, so getInstance returns null until newInstance runs again.
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuilder sql=new StringBuilder();

		// DeviceDao matches rows by username plus mac. is_synch and operation_type record what
		// still has to be uploaded, and is_deleted marks a soft delete.
		sql.append("CREATE TABLE t_device_info (")
        	.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("username TEXT NOT NULL,")
			.append("mac TEXT NOT NULL,")
			.append("name TEXT,")
			.append("ip TEXT,")
			.append("name2 TEXT,")
			.append("global_name TEXT,")
			.append("image_name TEXT,")
			.append("image_name2 TEXT,")
			.append("child_type INTEGER,")
			.append("device_type TEXT,")
			.append("company_code TEXT,")
			.append("auth_code TEXT,")
			.append("longtitude DOUBLE DEFAULT 0,")
			.append("latitude DOUBLE DEFAULT 0,")
			.append("order_number INTEGER DEFAULT 0,")
			.append("operation_type INTEGER DEFAULT 0,")
			.append("is_synch INTEGER DEFAULT 0,")
			.append("is_deleted INTEGER DEFAULT 0")
		.append(");");
		db.execSQL(sql.toString());
		
		sql = new StringBuilder();
		sql.append("CREATE TABLE t_device_image (")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("username TEXT NOT NULL,")
			.append("image_name TEXT,")
			.append("image_name2 TEXT,")
			.append("operation_time BIGINT")
		.append(");");
		db.execSQL(sql.toString());

		sql = new StringBuilder();
		sql.append("CREATE TABLE t_push_record (")
			.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("mac TEXT NOT NULL,")
			.append("push_id INTEGER DEFAULT 0,")
			.append("position INTEGER DEFAULT 0,")
			.append("cmd INTEGER DEFAULT 0,")
			.append("push_content TEXT,")
			.append("is_read INTEGER DEFAULT 0,")
			.append("push_time BIGINT DEFAULT 0")
		.append(");");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading throws away every stored row in the three tables before rebuilding them empty.
		db.execSQL("drop table if exists t_device_info");
		db.execSQL("drop table if exists t_device_image");
		db.execSQL("drop table if exists t_push_record");
		onCreate(db);
	}
}
