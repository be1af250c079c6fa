// Stand-in for the QQ SDK (com.tencent.tauth) IUiListener: not served; this is a stand-in.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
