/*
 * Wraps a product-list response; getGoods is null until the list is filled, since nothing here
 * assigns it.
 */
package com.tortemex.shopping.ui.domain;

import java.util.ArrayList;

/**
 * 商品列表接口的返回结果
 */
public class GoodsResult {
	private ArrayList<Goods> goods;

	public ArrayList<Goods> getGoods() {
		return goods;
	}
}
