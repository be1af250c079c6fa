package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

/**
 * A shop review: the commenter's name and avatar and the text.
 */
public class Comment extends BaseBean {
	private long id;
	private String name;
	private String avatar;
	private String content;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}
}
