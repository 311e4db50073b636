/*
 * Overrides getParamsList just to call the parent while declaring it public, so code in other
 * packages can read the name/value pairs.
 */
package com.tortemex.shopping.util;

import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * RequestParams whose parameter list can be read, so the Taobao requests can be signed.
 */
public class TaobaoRequestParams extends RequestParams {

	@Override
	public List<BasicNameValuePair> getParamsList() {
		return super.getParamsList();
	}
}
