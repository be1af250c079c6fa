package com.kj99.solritec.act.passport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.solritec.jiyang.R;

import com.kj99.solritec.contants.WeiboConstants;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

/**
 * Weibo web login, used when the Weibo app is not there for SSO. The authorize page redirects to
 * WeiboConstants.redirectUrl() with uid, access_token and expires_in; they come back as extras
 * for Oauth2AccessToken.parseAccessToken.
 */
public class ActWeibo extends BaseAct {
	private static final String AUTHORIZE_URL = "https://open.weibo.cn/oauth2/authorize";

	@InjectView(R.id.weibo_wv)
	private WebView weiboWv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_weibo);
		weiboWv.getSettings().setJavaScriptEnabled(true);
		weiboWv.setWebViewClient(new WeiboWebViewClient());
		String url = Uri.parse(AUTHORIZE_URL).buildUpon()
				.appendQueryParameter("client_id", WeiboConstants.appKey())
				.appendQueryParameter("redirect_uri", WeiboConstants.redirectUrl())
				.appendQueryParameter("scope", WeiboConstants.scope())
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("display", "mobile")
				.build().toString();
		weiboWv.loadUrl(url);
	}

	private class WeiboWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isRedirect(url)) {
				authorizeBack(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// a redirect that did not pass shouldOverrideUrlLoading is caught here
			if (isRedirect(url)) {
				view.stopLoading();
				authorizeBack(url);
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	private boolean isRedirect(String url) {
		return url != null && url.startsWith(WeiboConstants.redirectUrl());
	}

	/**
	 * The params of the redirect, from its query and its fragment, go back as string extras.
	 */
	private void authorizeBack(String url) {
		Uri uri = Uri.parse(url);
		Bundle values = new Bundle();
		putParams(values, uri.getEncodedQuery());
		putParams(values, uri.getEncodedFragment());
		Intent data = new Intent();
		data.putExtras(values);
		closeActForResultOk(data);
	}

	private void putParams(Bundle values, String params) {
		if (params == null) {
			return;
		}
		for (String pair : params.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				values.putString(Uri.decode(pair.substring(0, i)), Uri.decode(pair.substring(i + 1)));
			}
		}
	}
}
