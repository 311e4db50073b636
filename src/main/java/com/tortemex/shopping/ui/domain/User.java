/*
 * Holds a user's avatar, nick and level as plain string properties with no logic; each is null
 * until set.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 淘宝用户信息
 */
public class User {
	private String avatar;
	private String nick;
	private String level;

	public String getAvatar() {
		return avatar;
	}

	public String getNick() {
		return nick;
	}

	public String getLevel() {
		return level;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
