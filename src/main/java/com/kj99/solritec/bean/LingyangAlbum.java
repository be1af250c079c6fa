package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

/**
 * One picture of a LingyangPet post: an entry of its pic_data, as the upload reply gave it.
 */
public class LingyangAlbum extends BaseBean {
	private String src;

	public String getSrc() {
		return src;
	}

	@Override
	public String toString() {
		return "LingyangAlbum [src=" + src + "]";
	}
}
