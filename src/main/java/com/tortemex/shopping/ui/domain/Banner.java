/*
 * Holds one home-page banner entry as five string properties with plain accessors and no logic;
 * each is null until set.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 首页广告
 */
public class Banner {
	private String imgUrl;
	private String goodsUrl;
	private String title;
	private String type;
	/**
	 * Kept as text, unlike the int categoryId in Category, so matching the two needs a parse.
	 */
	private String categoryId;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
