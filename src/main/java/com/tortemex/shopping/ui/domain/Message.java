/*
 * Holds one notification message as string fields with plain accessors. channel_id and show_time
 * can be set but have no getters, and has_show is text rather than a boolean.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 通知消息
 */
public class Message {
	private String id;
	private String title;
	private String url;
	private String channel_id;
	/**
	 * Utils.getShowTime accepts text in "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" form and returns
	 * anything else unchanged.
	 */
	private String add_time;
	private String show_time;
	private String has_show;
	private String type;
	/**
	 * Kept as text as in Banner, not as Category's int id.
	 */
	private String categoryId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}

	public String getHas_show() {
		return has_show;
	}

	public void setHas_show(String has_show) {
		this.has_show = has_show;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
}
