package com.zalralor.xml;

/**
 * Creates plist readers; each call returns a new reader.
 */
public class PlistFactory {

	/**
	 * Always a SaxPlistReader. Callers only ever see AbstractReader.
	 */
	public static AbstractReader createReader() {
		return new SaxPlistReader();
	}
}
