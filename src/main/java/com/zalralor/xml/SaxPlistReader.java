/*
 * Parses a plist with SAX into nested PlistProperties and Vectors. The handler requires the first
 * element to be plist and plist's first child to be a dict. It keeps a stack of open containers
 * and gathers the text of each scalar element. When a scalar closes, its text goes into the
 * container on top, under the last key read if that container is a dict. parse returns the root
 * dict or throws when none was found.
 */
package com.zalralor.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based plist reader; scalars are kept as their text, true/false become "1"/"0".
 */
class SaxPlistReader extends AbstractReader {

	@Override
	public PlistProperties parse(InputStream in) throws PlistReaderException, IOException, SAXException {
		PlistHandler handler = new PlistHandler();
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			// With the handler as entity resolver, every external entity, such as the DTD named in
			// a DOCTYPE, reads as an empty string, so nothing outside the stream is fetched.
			reader.setEntityResolver(handler);
			reader.setErrorHandler(handler);
			reader.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		// root stays null when the first element is not plist, or when plist's first child is not
		// dict.
		if (handler.root == null) {
			throw new PlistReaderException("Root is not <plist><dict>");
		}
		return handler.root;
	}

	private static class PlistHandler extends DefaultHandler {

		private PlistProperties root;
		/**
		 * Once set, skip is never cleared, so after a wrong root element no further element is
		 * read.
		 */
		private boolean skip = false;
		private boolean started = false;
		/**
		 * Holds PlistProperties and Vector objects, and its top receives each new value. It is
		 * empty before the root dict opens and again after the root dict closes.
		 */
		private Stack<Object> containers = new Stack<Object>();
		private String key;
		private StringBuilder text;

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (skip) {
				return;
			}
			if (!started) {
				started = true;
				skip = !qName.equals("plist");
				return;
			}
			if (containers.isEmpty()) {
				if (qName.equals("dict")) {
					root = new PlistProperties();
					containers.push(root);
				} else {
					skip = true;
				}
				return;
			}
			if (qName.equals("dict")) {
				PlistProperties dict = new PlistProperties();
				addValue(dict);
				containers.push(dict);
			} else if (qName.equals("array")) {
				Vector<Object> array = new Vector<Object>();
				addValue(array);
				containers.push(array);
			} else {
				// Every other element (key, string, integer, true, false and so on) starts a fresh
				// buffer. SAX may deliver the text in several characters calls, so those calls
				// append to it.
				text = new StringBuilder();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// An empty stack here means the closing tag belongs to plist itself or to something
			// outside the root dict.
			if (skip || containers.isEmpty()) {
				return;
			}
			if (qName.equals("dict") || qName.equals("array")) {
				containers.pop();
			} else if (qName.equals("key")) {
				// The key waits here until the next value is added to a dict, which clears it.
				key = text.toString();
			} else if (qName.equals("true")) {
				addValue("1");
			} else if (qName.equals("false")) {
				addValue("0");
			} else {
				addValue(text.toString());
			}
			// Clearing the buffer stops characters from collecting whitespace between elements,
			// and only a scalar's start tag opens a new one.
			text = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (text != null) {
				text.append(ch, start, length);
			}
		}

		@SuppressWarnings("unchecked")
		private void addValue(Object value) {
			// In a dict, the value is stored under the pending key. A value with no key element
			// before it has a null key, which makes the Hashtable throw.
			if (containers.peek() instanceof PlistProperties) {
				((PlistProperties) containers.peek()).setProperty(key, value);
				key = null;
			} else {
				((Vector<Object>) containers.peek()).add(value);
			}
		}
	}
}
