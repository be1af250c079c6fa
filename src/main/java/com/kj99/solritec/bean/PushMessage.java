package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.JsonKey;

/**
 * A chat message delivered by push: the "content" object of a payload whose type is "message".
 * id is the conversation id, the same as Dialogue.getId().
 */
public class PushMessage extends BaseBean {
	private String id;
	private long from;
	private long to;
	@JsonKey("from_name")
	private String fromName;
	@JsonKey("from_avatar")
	private String fromAvatar;
	@JsonKey("to_name")
	private String toName;
	@JsonKey("to_avatar")
	private String toAvatar;
	@JsonKey("from_shop_id")
	private long fromShopid;
	@JsonKey("to_shop_id")
	private long toShopid;
	private String msg;

	public String getId() {
		return id;
	}

	public long getFrom() {
		return from;
	}

	public long getTo() {
		return to;
	}

	public String getFromName() {
		return fromName;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public String getToName() {
		return toName;
	}

	public String getToAvatar() {
		return toAvatar;
	}

	public long getFromShopid() {
		return fromShopid;
	}

	public long getToShopid() {
		return toShopid;
	}

	public String getMsg() {
		return msg;
	}
}
