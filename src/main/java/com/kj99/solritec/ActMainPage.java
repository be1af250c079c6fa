/*
 * Base class for the tab pages inside ActMain. The back key goes through onKeyDownBackExit. Each
 * resume broadcasts ACTION_MAIN_PAGE_CHANGE carrying getMainIndex(), so ActMain highlights the
 * matching bottom button for the page now on screen.
 */
package com.kj99.solritec;

import android.content.Intent;
import android.view.KeyEvent;

import com.kj99.core.ui.BaseAct;

public abstract class ActMainPage extends BaseAct {

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.onKeyDownBackExit(keyCode, event);
	}
	
	/* (non-Javadoc)
	 * @see com.kj99.core.ui.BaseAct#onResumeAct()
	 */
	@Override
	public void onResumeAct() {
		super.onResumeAct();
		
		Intent intent = new Intent();
		intent.setAction(ActMain.ACTION_MAIN_PAGE_CHANGE);
		intent.putExtra("index", getMainIndex());
		sendBroadcast(intent);
	}
	
	public abstract int getMainIndex();

}
