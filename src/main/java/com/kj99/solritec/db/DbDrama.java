/*
 * Describes the drama table as constants: TABLE names it, and each DBField-annotated constant
 * gives a column name with its SQL type in the layout that AppSQLiteOpenHelper's reflection turns
 * into a create statement. The helper passed in goes straight to BaseDb.
 */
package com.kj99.solritec.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.kj99.core.database.BaseDb;
import com.kj99.core.database.annotaion.DBField;

public class DbDrama extends BaseDb {
	public static final String TABLE="drama";
	@DBField("integer primary key autoincrement")
	public static final String ID="id";
	@DBField("varchar")
	public static final String NAME="name";
	@DBField("integer")
	public static final String SEEN_COUNT="seen_count";
	@DBField("integer")
	public static final String WATCH_TIME="watch_time";
	@DBField("integer")
	public static final String TOTAL_COUNT="total_count";
	@DBField("varchar(8)")
	public static final String DATE="date";
	@DBField("integer")
	public static final String STATUS="status";
	@DBField("varchar")
	public static final String SEEN="seen";
	public DbDrama(SQLiteOpenHelper helper) {
		super(helper);
	}

}
