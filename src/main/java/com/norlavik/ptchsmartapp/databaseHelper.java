/*
 * Creates the four tables on the first open of ptch.db and gives the screens generic row access.
 * getAll runs a raw SELECT, while insert, update and delete build ContentValues from parallel
 * column and value arrays and address single rows by _ID.
 */
package com.norlavik.ptchsmartapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own tables. The screens read the columns by position, so each keeps this order:
 * personal_info (row 1 is the user) and others_info hold people, pushmsg_config the four push
 * switches ("1" on, "0" off) and weight_control the saved height and weight.
 */
public class databaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared by personal_info and others_info, so both tables always have the same columns in the
	 * same order.
	 */
	private static final String PERSON = " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, id_number TEXT, name TEXT,"
			+ " tel TEXT, email TEXT, byear TEXT, bmonth TEXT, bday TEXT)";

	public databaseHelper(Context context) {
		super(context, "ptch.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE personal_info" + PERSON);
		db.execSQL("CREATE TABLE others_info" + PERSON);
		db.execSQL("CREATE TABLE pushmsg_config (_ID INTEGER PRIMARY KEY AUTOINCREMENT, callnumber TEXT,"
				+ " callbefore TEXT, healthmsg TEXT, myinfo TEXT)");
		db.execSQL("CREATE TABLE weight_control (_ID INTEGER PRIMARY KEY AUTOINCREMENT, bmi_height TEXT, bmi_weight TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All the rows of a table, narrowed and ordered by the given tail (" WHERE ...", " ORDER BY ..."). */
	public Cursor getAll(String table, String sqlTail) {
		// The tail is appended as given, so it must begin with a space; an empty tail returns
		// every row. The caller owns the returned Cursor and has to close it.
		return getReadableDatabase().rawQuery("SELECT * FROM " + table + sqlTail, null);
	}

	public long insert(String table, String[] column, String[] val) {
		// Returns the new row's _ID, or -1 when SQLite rejects the row.
		return getWritableDatabase().insert(table, null, values(column, val));
	}

	public int update(String table, long id, String[] column, String[] val) {
		// update and delete return the number of rows hit: 0 when no row has that _ID.
		return getWritableDatabase().update(table, values(column, val), "_ID = ?", new String[] { String.valueOf(id) });
	}

	public int delete(String table, long id) {
		return getWritableDatabase().delete(table, "_ID = ?", new String[] { String.valueOf(id) });
	}

	private static ContentValues values(String[] column, String[] val) {
		ContentValues values = new ContentValues();
		// Walks column. val must be at least as long, or this throws
		// ArrayIndexOutOfBoundsException, and any extra values are ignored.
		for (int i = 0; i < column.length; i++) {
			values.put(column[i], val[i]);
		}
		return values;
	}
}
