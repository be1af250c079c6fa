/*
 * Holds app-wide state in one lazily created instance. It keeps references to the main, message,
 * personal and orders screens, the current dialogue, a notice flag, and pending Push objects keyed
 * by their id. Screens register themselves through the setters so that other code can reach them
 * through the getters.
 */
package com.kj99.solritec.manager;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.ActMain;
import com.kj99.solritec.act.geren.ActGerenMain;
import com.kj99.solritec.act.geren.ActOrders;
import com.kj99.solritec.act.msg.ActMsgMain;
import com.kj99.solritec.bean.Dialogue;
import com.kj99.core.jiekou.Push;

import java.util.HashMap;

public class BgMessageManager {
	private BgMessageManager(){}
	
	private static BgMessageManager instance=null;
	private HashMap<String, Push> pushes;
	private ActMain actMain;
	private ActMsgMain actMsgMain;
	private ActGerenMain actGerenMain;
	private ActOrders actOrders;
	private Dialogue dialogue;
	
	private boolean isNotice;
	
	public ActOrders getActOrders() {
		return actOrders;
	}
	public void setActOrders(ActOrders actOrders) {
		this.actOrders = actOrders;
	}
	public Dialogue getDialogue() {
		return dialogue;
	}
	public void setDialogue(Dialogue dialogue) {
		this.dialogue = dialogue;
	}
	
	/**
	 * The lock is taken only while the instance is still null, and the second check stops two
	 * threads that both saw null from creating two instances.
	 */
	public static BgMessageManager getInstance(){
		if(instance==null){
			synchronized (BgMessageManager.class) {
				if(instance==null){
					instance=new BgMessageManager();
				}
			}
		}
		return instance;
	}
	
	public void setActMain(ActMain actMain){
		this.actMain=actMain;
	}
	
	public ActMain getActMain(){
		return actMain;
	}
	
	public void setActMsgMain(ActMsgMain actMsgMain){
		this.actMsgMain=actMsgMain;
	}
	
	public ActMsgMain getActMsgMain(){
		return actMsgMain;
	}
	public void putPush(Push push){
		String id=push.getId();
		// A push whose id is already present replaces the earlier one.
		getPushes().put(id, push);
	}
	
	public void removePush(Push push){
		String id=push.getId();
		getPushes().remove(id);
	}
	
	public Push getPush(String id){
		Push push=null;
		try{
			// Reads the field directly rather than through getPushes, so before any put the null
			// map throws, the catch logs it and null is returned.
			push=pushes.get(id);
		}catch(Exception e){
			LogUtils.logThrowable(e);
		}
		return push;
	}
	
	public HashMap<String, Push> getPushes() {
		if(pushes==null){
			// The map is created on first use, so putPush and removePush never see null.
			pushes=new HashMap<String, Push>();
		}
		return pushes;
	}
	public ActGerenMain getActGerenMain() {
		return actGerenMain;
	}
	public void setActGerenMain(ActGerenMain actGerenMain) {
		this.actGerenMain = actGerenMain;
	}
	public boolean isNotice() {
		return isNotice;
	}
	public void setNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}

}
