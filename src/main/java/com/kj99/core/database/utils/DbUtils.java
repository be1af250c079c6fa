/*
 * Builds and runs a CREATE TABLE statement from a class by reflection. On a fresh instance, each
 * field annotated with DBField holds a column name as its String value, and the annotation gives
 * the column type. The table name comes from a String field named TABLE. Any error is logged and
 * rethrown as a RuntimeException.
 */
package com.kj99.core.database.utils;

import android.database.sqlite.SQLiteDatabase;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.database.annotaion.DBField;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	
	
	
	public static void createTable(SQLiteDatabase db,Class clazz){
		try {
			// HashMap order sets the column order, and two fields holding the same name keep only
			// the type read last.
			Map<String, String> params = new HashMap<String, String>();
			Object object = clazz.newInstance();
			Field[] fields = clazz.getDeclaredFields();
			String sql = "";
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				DBField annotation = field.getAnnotation(DBField.class);
				if (annotation != null) {
					field.setAccessible(true);
					String fieldName = (String) field.get(object);
					String type = annotation.value();
					params.put(fieldName, type);
				}
			}
			Set<String> set = params.keySet();
			for (String param : set) {
				String value = params.get(param);
				sql += param + " " + value + ",";
			}
			sql = sql.substring(0, sql.length() - 1);
			// A missing TABLE field throws NoSuchFieldException, which is logged and rethrown.
			Field field = clazz.getDeclaredField("TABLE");
			if (field == null) {
				throw new RuntimeException("table 不能没有");
			}
			field.setAccessible(true);
			String table = (String) field.get(object);
			sql = "create table " + table + "(" + sql + ")";
			db.execSQL(sql);
		} catch (Exception e) {
			LogUtils.logThrowable(e);
			throw new RuntimeException(e);
		}
	}

}
