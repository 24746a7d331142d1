package com.belsario.core.data;

/**
 * The outcome of one call, posted from the worker thread to the main handler.
 */
public class ResultWrapper {
	public String result;
	public boolean timeOut;
}
