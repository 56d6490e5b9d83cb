/*
 * Callback that receives a new total price, passed as a string.
 */
package com.obtevo.app.handler;

public interface PriceChange{
	
	public void totalPriceChange(String price);
	
	
}
