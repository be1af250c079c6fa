/*
 * Base class for data-access classes. It holds an SQLiteOpenHelper and offers column-type
 * constants, close helpers that check for null, cursor readers by column name, logging shortcuts
 * and builders for update, insert and select SQL. The built statements use ? placeholders, so
 * callers bind values in field-array order, with the key value last for updates.
 */
package com.kj99.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.solritec.core.utils.LogUtils;
import cn.solritec.core.utils.a.StringUtils;

public class BaseDb {
	
	protected static final String ID_PK = "integer primary key";
	protected static final String ID_PK_AUTO = ID_PK + " autoincrement";
	protected static final String AUTOINCREMENT = "autoincrement";
	protected static final String PRIMARY_KEY = "primary key";
	protected static final String VARCHAR = "varchar";
	protected static final String INTEGER = "integer";
	protected static final String FLOAT = "float";
	
	/**
	 * Null when the no-argument constructor is used, so getDb needs a subclass to assign it first.
	 */
	protected SQLiteOpenHelper helper;
	
	public BaseDb(SQLiteOpenHelper helper){
		this.helper = helper;
	}
	
	public BaseDb(){
		
	}
	
	/**
	 * Each call asks the helper for a readable database; pass it to closeDb or closeDbAndCursor
	 * when finished.
	 */
	protected SQLiteDatabase getDb() {
		return helper.getReadableDatabase();
	}

	protected void closeDb(SQLiteDatabase db) {
		if (db != null && db.isOpen())
			db.close();
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	protected void closeDbAndCursor(SQLiteDatabase db, Cursor cursor) {
		closeDb(db);
		closeCursor(cursor);
	}
	
	/**
	 * The name must be a column of the cursor's result, since getColumnIndex returns -1 for an
	 * unknown name.
	 */
	protected String getCursorString(Cursor cursor,String feild){
		return cursor.getString(cursor.getColumnIndex(feild));
	}
	
	protected int getCursorInt(Cursor cursor,String feild){
		return cursor.getInt(cursor.getColumnIndex(feild));
	}
	
	protected long getCursorLong(Cursor cursor,String feild){
		return cursor.getLong(cursor.getColumnIndex(feild));
	}
	
	protected double getCursorDouble(Cursor cursor,String feild){
		return cursor.getDouble(cursor.getColumnIndex(feild));
	}
	

	public void log(String str){
		LogUtils.logInfo(str);
	}
	
	public void log(Object obj){
		log(String.valueOf(obj));
	}
	
	public void isNull(String str,Object obj){
		log(str+"==null:" + (obj == null));
	}
	
	public void exception(Exception e){
		LogUtils.logThrowable(e);
	}
	
	/**
	 * Example: table t, fields {a,b} and key id give "update t set a=?,b=? where id=?"; cutStr
	 * drops the trailing comma.
	 */
	protected String getUpdateSql(String tableName, String[] feilds,
			String keyFeild) {
		String sql = "update " + tableName + " set ";
		for (String feild : feilds) {
			sql += feild + "=?,";
		}
		sql = cutStr(sql,1);
		sql += " where "+keyFeild+"=?";
		return sql;
	}
	
	/**
	 * 获取插入数据的sql语句
	 * 
	 * @param tableName
	 *            表名
	 * @param columns
	 *            列值
	 * @return
	 */
	protected String getInsertSql(String tableName, String[] columns) {
		// Example: table t and columns {a,b} give "insert into t(a,b) values(?,?)".
		String sql = "insert into " + tableName + "(";
		String values = "values(";
		for (String column : columns) {
			sql += column + ",";
			values += "?,";
		}
		sql = cutStr(sql,1);
		values = cutStr(values,1);
		sql += ") "+values+")";
		return sql;
	}
	

	/**
	 * A null or empty columns array selects *. Conditions are joined with " and ", and
	 * cutStr(sql,5) removes the last one. Example: {a}, t, {"x=1","y=2"} gives "select a from t
	 * where x=1 and y=2"; rules must not be null.
	 */
	protected String getSelectSql(String[] columns,String tableName,String[] rules){
		String sql = "select ";
		if(columns!=null&&columns.length>0){
			for (int i = 0; i < columns.length; i++) {
				sql+=columns[i]+",";
			}
			sql = cutStr(sql,1);
		}else{
			sql += "*";
		}
		sql+=" from "+tableName+" where ";
		for (int i = 0; i < rules.length; i++) {
			sql+=rules[i]+" and ";
		}
		sql = cutStr(sql,5);
		return sql;
	}

	private String cutStr(String str, int lastNum) {
		return StringUtils.cutStr(str, lastNum);
	}
	
	
	
}
