/*
 * Keeps one process-wide registry of activities in two independent lists: every activity that
 * callers register, and a separate list of main pages. Nothing is added or removed automatically,
 * and clear empties both lists together. The getters return the live lists, except getAllActCopy,
 * which builds a new list that later deleteAct calls leave unchanged.
 */
package com.kj99.core.manage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 管理已打开的activity集合及主要界面集合
 */
public class ManageAct {

	
	private ArrayList<Activity> allAct;
	/**
	 * Built when the class loads; the private constructor makes it the only instance.
	 */
	private static ManageAct instance = new ManageAct();
	private ArrayList<Activity> actMainPages;
	private ManageAct(){
		allAct = new ArrayList<Activity>();
		actMainPages = new ArrayList<Activity>();
	}
	
	public static ManageAct getInstance(){
		return instance;
	}
	
	
	public void addAct(Activity act){
		allAct.add(act);
	}
	
	public void addActMainPage(Activity act){
		actMainPages.add(act);
	}
	
	public void deleteAct(Activity act){
		allAct.remove(act);
	}
	
	public ArrayList<Activity> getAllAct(){
		return allAct;
	}
	
	
	public ArrayList<Activity> getAllActCopy(){
		ArrayList<Activity> acts = new ArrayList<Activity>();
		for (int i = 0; i < allAct.size(); i++) {
			acts.add(allAct.get(i));
		}
		return acts;
	}
	
	
	/**
	 * @return ArrayList<Activity> 主要界面集合
	 */
	public ArrayList<Activity> getActMainPage(){
		return actMainPages;
	}
	
	
	public void clear(){
		allAct.clear();
		clearActMainPage();
	}
	
	public void clearActMainPage(){
		actMainPages.clear();
	}
	
	public void deleteActMainPage(Activity act){
		actMainPages.remove(act);
	}
	
}
