/*
 * Stores and queries shop locations in the shoploc table. update writes a city's shops one row at
 * a time, inserting each row and falling back to an update when the insert fails. getShopLocs
 * returns the rows whose coordinates lie strictly inside the box spanned by two GeoPoints. The
 * column constants double as the schema that AppSQLiteOpenHelper reads through reflection.
 */
package com.kj99.solritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.kj99.solritec.bean.ShopLoc;
import com.kj99.core.database.BaseDb;
import com.kj99.core.database.annotaion.DBField;

import java.util.ArrayList;

public class DbShopLoc extends BaseDb {
	public static final String TABLE="shoploc";
	@DBField("integer primary key") 
	public static final String ID="id";
	@DBField("varchar")
	public static final String CITY="city";
	@DBField("varchar")
	public static final String NAME="name";
	@DBField("float")
	public static final String LONGITUDE="longitude";
	@DBField("float")
	public static final String LATITUDE="latitude";
	/**
	 * Lets AppSQLiteOpenHelper create an instance through reflection without a context.
	 */
	public DbShopLoc(){
		super();
	}
	public DbShopLoc(Context context){
		super(new AppSQLiteOpenHelper(context));
	}
	
	public void update(String city,ArrayList<ShopLoc>shopLocs){
		SQLiteDatabase db = getDb();
		if(shopLocs!=null){
			for(int i=0;i<shopLocs.size();i++){
				ShopLoc shopLoc = shopLocs.get(i);
				// The id comes last, matching the insert's column order and leaving it for the key
				// column passed to the update builder.
				String[] args = new String[]{shopLoc.getName(),city,shopLoc.getLongitude()+"",shopLoc.getLatitude()+"",shopLoc.getId()+""};
				String insert = getInsertSql(TABLE,new String[]{NAME,CITY,LONGITUDE,LATITUDE,ID});
				String update = getUpdateSql(TABLE,new String[]{NAME,CITY,LONGITUDE,LATITUDE}, ID);
				try{
					// An insert that fails, for example on an existing primary key, is retried as
					// an update with the same arguments.
					db.execSQL(insert,args);
				}catch(SQLException e){
					db.execSQL(update	, args);
				}
			}
		}
		
		closeDb(db);
	}
	
	public ArrayList<ShopLoc> getShopLocs(GeoPoint startGeoPoint,GeoPoint endGeoPoint){
		ArrayList<ShopLoc> shoplocs=new ArrayList<ShopLoc>();
		try{
			SQLiteDatabase db = getDb();
			// GeoPoint holds degrees times one million, so 116397000 becomes 116.397.
			double startLongitude = startGeoPoint.getLongitudeE6()/1E6;
			double endLongitude = endGeoPoint.getLongitudeE6()/1E6;
			
			double startLatitude  = startGeoPoint.getLatitudeE6()/1E6;
			double endLatitude  = endGeoPoint.getLatitudeE6()/1E6;
			
			String where = getSelectSql(null,TABLE,new String[]{LONGITUDE+"<?",LONGITUDE+">?",LATITUDE+"<?",LATITUDE+">?"});
			// The max goes with each < bound and the min with each > bound, so the corners may
			// come in any order: corners (116.3, 39.9) and (116.5, 39.8) keep longitudes between
			// 116.3 and 116.5 and latitudes between 39.8 and 39.9, with the edges excluded.
			String[] whereArgs = new String[]{getMax(startLongitude,endLongitude)+"",getMin(startLongitude,endLongitude)+"",
					getMax(startLatitude,endLatitude)+"",getMin(startLatitude,endLatitude)+""};
			Cursor cursor = db.rawQuery(where, whereArgs);
			while(cursor.moveToNext()){
				ShopLoc shopLoc = new ShopLoc();
				shopLoc.setId(getCursorLong(cursor, ID));
				shopLoc.setCity(getCursorString(cursor, CITY));
				shopLoc.setName(getCursorString(cursor, NAME));
				shopLoc.setLongitude(getCursorDouble(cursor, LONGITUDE));
				shopLoc.setLatitude(getCursorDouble(cursor, LATITUDE));
				shoplocs.add(shopLoc);
			}
			closeDbAndCursor(db, cursor);
		}catch(Exception e){
			// On failure the list gathered so far is returned, which may be empty.
			exception(e);
		}
		
		return shoplocs;
	}
	
	private double getMax(double d1,double d2){
		return d1>d2?d1:d2;
	}
	
	private double getMin(double d1,double d2){
		return (d1>d2)?d2:d1;
	}

}
