/*
 * Opens shops.db with the app's version code as its schema version and, when the database is first
 * created, builds the shoploc table from the annotated constants of DbShopLoc. createTable reads
 * every declared field that carries DBField, takes the field's string value as the column name and
 * the annotation value as its type, and then wraps the columns in a create statement named by the
 * class's TABLE constant.
 */
package com.kj99.solritec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.config.AppConfigs;
import com.kj99.core.database.annotaion.DBField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME="shops.db";
	public AppSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, AppConfigs.getVersionCode(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtils.logInfo("db onCreate");
		createTable(db,DbShopLoc.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	private void createTable(SQLiteDatabase db,Class clazz){
		try{
			Map<String,String> map = new HashMap<String, String>();
			// The instance is only used to read field values through reflection, so the class
			// needs an accessible no-argument constructor, as DbShopLoc has.
			Object obj = clazz.newInstance();
			String sql = "";
			Field[] fields = clazz.getDeclaredFields();
			for(int i=0;i<fields.length;i++){
				Field columnField = fields[i];
			    DBField  anno =	columnField.getAnnotation(DBField.class);
			    if(anno!=null){
			    	columnField.setAccessible(true);
			    	String key = (String)columnField.get(obj);
			    	String value = anno.value();
			    	// The keys live in a HashMap, so the column order in the statement does not
			    	// follow declaration order, and a repeated column name keeps the last type;
			    	// for DbShopLoc the ID field yields "id integer primary key".
			    	map.put(key, value);
			    }
			}
			Set<String> keys = map.keySet();
			for(String key:keys){
				String value = map.get(key);
				sql+=key+" "+value+",";
			}
			// Drops the trailing comma; with no annotated fields sql is empty and substring
			// throws, which the catch below logs.
			sql=sql.substring(0,sql.length()-1);
			
			Field field = clazz.getDeclaredField("TABLE");
			if(field!=null){
				field.setAccessible(true);
				String name = (String)field.get(obj);
				sql="create table "+name+"("+sql+")";
			}else{
				throw new RuntimeException("table 不能没有");
			}
			db.execSQL(sql);
		}catch(Exception e){
			LogUtils.logThrowable(e);
		}
	}

	
}
