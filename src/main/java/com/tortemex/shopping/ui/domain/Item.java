/*
 * Holds one search-result product as text fields with getters for some of them and no setters, so
 * nothing in this class ever assigns a value.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 淘宝客搜索结果中的一件商品，字段与淘宝接口返回的一致（均为字符串）。
 */
public class Item {
	private String num_iid;
	private String title;
	private String nick;
	private String pic_url;
	/**
	 * price and promotion_price are strings, so any arithmetic on them needs a parse, as
	 * Utils.getDiscount does.
	 */
	private String price;
	private String click_url;
	private String commission;
	private String commission_rate;
	private String commission_num;
	private String commission_volume;
	private String shop_click_url;
	private String seller_credit_score;
	private String item_location;
	private String volume;
	private String promotion_price;

	public String getNum_iid() {
		return num_iid;
	}

	public String getTitle() {
		return title;
	}

	public String getNick() {
		return nick;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getPrice() {
		return price;
	}

	public String getClick_url() {
		return click_url;
	}

	public String getPromotion_price() {
		return promotion_price;
	}
}
