/*
 * A callback pair through which each request handler here reports its outcome.
 */
package com.tortemex.shopping.datahandler;

public interface IDataHandler {
	void loadSuccess(Object obj);
	void loadFail(Object obj);
}
