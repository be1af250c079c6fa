// Stand-in for the Getui push SDK (com.igexin.slavesdk) MessageManager: not served; this is a stand-in.
package com.igexin.slavesdk;

import android.content.Context;

/**
 * The push service can't be had here: initialize connects to nothing and nothing is delivered.
 * What the service would send reaches GetuiReceiver only when a test sends it.
 */
public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	private MessageManager() {
	}

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
