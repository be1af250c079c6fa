/*
 * Builds the list footer from a_list_more through ViewSettingImpl, which subclasses complete by
 * supplying a Context, a has-more flag and the loading action.
 */
package com.kj99.core.jiekou.sub;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.solritec.jiyang.R;

import com.kj99.core.jiekou.MoreView;

public abstract class BgMoreView implements MoreView {

	public abstract Context getContext();

	public abstract boolean getHasMore();

	public abstract void moreItem();

	@Override
	public View moreView() {
		ViewSettingImpl impl = new ViewSettingImpl(getContext());
		View view = impl.inflate(R.layout.a_list_more);

		TextView tv = (TextView) view.findViewById(R.id.tv);

		// Building the footer loads the next items when more exist; otherwise its text shows that
		// nothing more is left.
		if (getHasMore()) {
			moreItem();
		} else {
			tv.setText("没有更多内容了");
		}

		return view;
	}

}
