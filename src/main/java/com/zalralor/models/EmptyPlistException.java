/*
 * Checked exception thrown by the comment and album models when their parsed list has no entries;
 * its message is fixed.
 */
package com.zalralor.models;

public class EmptyPlistException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String MESSAGE = "Emnpty PList Exception";
	
	@Override
	public String getMessage() {
		return MESSAGE;
	}
	
	@Override
	public String toString() {
		return MESSAGE;
	}
	
	public EmptyPlistException() {
		super(MESSAGE);
	}
}
