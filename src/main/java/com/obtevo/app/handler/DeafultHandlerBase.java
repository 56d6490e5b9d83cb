/*
 * Callback that receives each request's id and its untyped result.
 */
package com.obtevo.app.handler;

public interface DeafultHandlerBase {

	public void httpResultHanlder(int httpMethodId, Object result);
	
}
