package cn.solritec.core.open.loginqq;

import org.json.JSONObject;

/**
 * Called once QQ sign-in succeeds, with the SDK's reply (openid, access_token, expires_in).
 */
public interface ILoginQQ {
	void doComplete(JSONObject response);
}
