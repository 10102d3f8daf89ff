package com.zalralor.xml;

/**
 * Thrown when a plist does not have the expected structure or a key is missing.
 */
public class PlistReaderException extends Exception {

	/**
	 * Exception is Serializable, so the id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	public PlistReaderException(String message) {
		super(message);
	}
}
