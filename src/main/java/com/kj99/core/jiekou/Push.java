/*
 * Receiver identified by getId that accepts PushMessage objects through push.
 */
package com.kj99.core.jiekou;

import com.kj99.solritec.bean.PushMessage;

public interface Push {
	public String getId();
	public void push(PushMessage pm);
}
