package com.tortemex.shopping.widget;

/**
 * Class which must be extended when creating custom indicators indicators must
 * implement ViewSwitchListener
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to it. It should normally not be necessary to call
	 * this method from your code.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * The Method should be triggerd by the OnScrollListener of the ViewFlow
	 * 
	 * @param h
	 *            The current horizontal scroll origin.
	 * @param v
	 *            The current vertical scroll origin.
	 * @param oldh
	 *            Previous horizontal scroll origin.
	 * @param oldv
	 *            Previous vertical scroll origin.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
