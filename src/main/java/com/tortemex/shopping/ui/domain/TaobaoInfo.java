/*
 * Holds an app key and secret with getters only; this class never assigns them.
 */
package com.tortemex.shopping.ui.domain;

/**
 * 淘宝应用的 appkey 与 secret
 */
public class TaobaoInfo {
	private String TAOBAO_APPKEY;
	private String TAOBAO_SECRET;

	public String getTAOBAO_APPKEY() {
		return TAOBAO_APPKEY;
	}

	public String getTAOBAO_SECRET() {
		return TAOBAO_SECRET;
	}
}
