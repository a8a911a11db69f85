/*
 * Carries an error reported from the Flutter side: the stack text becomes the message, and
 * getCause builds a fresh Throwable on each call listing the platform, exception, context and
 * silent flag.
 */
package com.sytenia.yimi;

public class FlutterException extends Exception {
	private String exception;
	private String context;
	private boolean silent;

	public FlutterException(String exception, String context, boolean silent, String stack) {
		super(stack);
		this.exception = exception;
		this.context = context;
		this.silent = silent;
	}

	@Override
	public synchronized Throwable getCause() {
		return new Throwable("platform: Android \nexception: " + this.exception + "\ncontext: " + this.context + "\nslient: " + this.silent);
	}
}
