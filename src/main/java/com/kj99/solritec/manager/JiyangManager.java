/*
 * Keeps one shared JiyangPageDate in memory. It loads the value through CacheJiyangPageDate on the
 * first read, and when a new value is stored it updates the memory copy and passes it to
 * CacheJiyangPageDate. Each getInstance call replaces the context, so cache access uses the
 * context of the most recent caller.
 */
package com.kj99.solritec.manager;

import android.content.Context;

import com.kj99.solritec.bean.JiyangPageDate;
import com.kj99.solritec.cache.CacheJiyangPageDate;

public class JiyangManager {
	
	private static JiyangManager instance=null;
	
	private Context context;
	
	private JiyangPageDate pageDate;
	
	private JiyangManager(Context context){
		this.context=context;
	}
	
	public static JiyangManager getInstance(Context context){
		if(instance==null){
			synchronized (JiyangManager.class) {
				if(instance==null){
					instance=new JiyangManager(context);
				}
			}
		}
		instance.setContext(context);
		return instance;
	}
	
	public void setContext(Context context){
		this.context=context;
	}
	
	public JiyangPageDate getJiyangPageDate(){
		if(pageDate==null){
			// Later reads return this in-memory copy without going back to the cache.
			pageDate=new CacheJiyangPageDate(context).getJiyangPageDate();
		}
		return pageDate;
	}
	
	public void cacheJiyangPageDate(JiyangPageDate pageDate){
		this.pageDate=pageDate;
		new CacheJiyangPageDate(context).cacheJiyangPageDate(pageDate);
	}

}
