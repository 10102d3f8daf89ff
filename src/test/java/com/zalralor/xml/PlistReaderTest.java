package com.zalralor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class PlistReaderTest {

	/**
	 * The scalars differ in kind so the test shows each comes back as a string: integer 2 as "2",
	 * true as "1", real 52.5 as "52.5".
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
			+ "<plist version=\"1.0\"><dict>"
			+ "<key>total</key><integer>2</integer>"
			+ "<key>app</key><dict><key>title</key><string>Tom &amp; Jerry</string><key>empty</key><string/>"
			+ "<key>inner</key><dict><key>updates</key><string>deep</string></dict></dict>"
			+ "<key>news</key><array>"
			+ "<dict><key>guid</key><string>n1</string><key>past</key><true/></dict>"
			+ "<dict><key>guid</key><string>n2</string><key>lat</key><real>52.5</real></dict>"
			+ "</array></dict></plist>";

	private PlistProperties parse(String xml) throws Exception {
		return PlistFactory.createReader().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void readsNestedDictsAndArraysWithScalarsAsStrings() throws Exception {
		PlistProperties root = parse(FEED);
		assertEquals("2", root.getProperty("total"));
		PlistProperties app = (PlistProperties) root.getProperty("app");
		assertEquals("Tom & Jerry", app.getProperty("title"));
		assertEquals("", app.getProperty("empty"));
		Vector<?> news = (Vector<?>) root.getProperty("news");
		assertEquals(2, news.size());
		assertEquals("n2", ((PlistProperties) news.get(1)).getProperty("guid"));
		assertEquals("52.5", ((PlistProperties) news.get(1)).getProperty("lat"));
		assertEquals("1", ((PlistProperties) news.get(0)).getProperty("past"));
		// The key sits two dicts down, in app and then inner.
		assertEquals("deep", root.getPropertyRecursive("updates"));
		// Only total, app and news count; keys of nested dicts are not the root's.
		assertEquals(3, root.getKeys().size());
	}

	@Test
	public void aMissingKeyThrows() throws Exception {
		PlistProperties root = parse(FEED);
		try {
			root.getProperty("updates");
			fail("getProperty does not descend into nested dicts");
		} catch (PlistReaderException expected) {
		}
		try {
			root.getPropertyRecursive("nowhere");
			fail("a key found nowhere throws");
		} catch (PlistReaderException expected) {
		}
	}

	@Test
	public void malformedOrNonDictInputGivesACheckedException() throws Exception {
		// Empty input, an unclosed dict, a root array and plain text must each fail.
		for (String bad : new String[] {"", "<plist><dict><key>a</key>", "<plist><array/></plist>", "not xml"}) {
			try {
				parse(bad);
				fail("parsed: " + bad);
			} catch (RuntimeException e) {
				fail("unchecked exception for: " + bad);
			} catch (Exception expected) {
				assertTrue(expected instanceof PlistReaderException || expected instanceof org.xml.sax.SAXException);
			}
		}
	}
}
