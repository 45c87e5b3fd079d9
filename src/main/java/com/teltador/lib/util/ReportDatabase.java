/*
 * Keeps a small SQLite database of payment messages and trigger and gift rows, and reads them
 * back. onCreate makes both tables, and onUpgrade only reruns it, so tables that already exist are
 * left as they are. loadPayments returns every payment row. loadTriggers returns one StatItem per
 * distinct trigger and gift pair, together with its row count. Each loader opens and closes its
 * own handle, and on error returns the rows read so far, possibly none.
 */
package com.teltador.lib.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.message.StatItem;

import java.util.ArrayList;

public final class ReportDatabase extends SQLiteOpenHelper {

	public ReportDatabase(Context context) {
		super(context, "__hq_recorder_", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS __hq_payment_(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,msg BLOB)");
		database.execSQL("CREATE TABLE IF NOT EXISTS __hq_trigger_(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,triggerid INTEGER, giftid INTEGER)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		onCreate(database);
	}

	protected final ArrayList<PaymentRecord> loadPayments() {
		SQLiteDatabase db = null;
		ArrayList<PaymentRecord> list = new ArrayList<PaymentRecord>();
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query("__hq_payment_", new String[] { "id", "msg" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				PaymentRecord paymentRecord = new PaymentRecord();
				paymentRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
				paymentRecord.msg = cursor.getBlob(cursor.getColumnIndex("msg"));
				list.add(paymentRecord);
			}
		} catch (Exception e) {
			Logger.errorWithTrace("base", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				// Closing after each load means the next call opens the database again.
				db.close();
			}
		}
		return list;
	}

	protected final ArrayList<StatItem> loadTriggers() {
		SQLiteDatabase database = null;
		ArrayList<StatItem> list = new ArrayList<StatItem>();
		Cursor cursor = null;

		try {
			database = getReadableDatabase();
			// Example: rows (1,5), (1,5) and (2,5) group into two items, t=1 g=5 c=2 and t=2 g=5
			// c=1. The alias count is the name getColumnIndex looks up.
			cursor = database.query("__hq_trigger_", new String[] { "count(1) count", "triggerid", "giftid" }, null, null,
					"triggerid,giftid", null, null);
			while (cursor.moveToNext()) {
				StatItem item = new StatItem();
				// triggerid 存入 t，giftid 存入 g，条数存入 c
				item.t = cursor.getInt(cursor.getColumnIndex("triggerid"));
				item.g = cursor.getInt(cursor.getColumnIndex("giftid"));
				item.c = cursor.getInt(cursor.getColumnIndex("count"));
				list.add(item);
			}
		} catch (Exception e) {
			Logger.errorWithTrace("base", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return list;
	}
}
