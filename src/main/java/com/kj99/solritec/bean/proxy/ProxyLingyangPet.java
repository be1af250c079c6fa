/*
 * Holds one LingyangPet given at construction inside a BaseBean subclass.
 */
package com.kj99.solritec.bean.proxy;

import com.kj99.solritec.bean.LingyangPet;
import com.kj99.core.bean.BaseBean;

/**
 * 领养宠物的代理
 * 
 */
public class ProxyLingyangPet extends BaseBean {
	private LingyangPet pet;

	public ProxyLingyangPet(LingyangPet pet) {
		this.pet = pet;
	}
}
