package com.talbetra.util;

import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析plist文件：根dict的每个key对应一个dict，内层dict的值为字符串。
 * 例如 &lt;key&gt;1&lt;/key&gt;&lt;dict&gt;&lt;key&gt;draw_rect&lt;/key&gt;&lt;string&gt;{10, 20, 30, 30}&lt;/string&gt;&lt;/dict&gt;
 */
public class PlistHandler extends DefaultHandler {
	private HashMap<String, Object> mapResult;
	private HashMap<String, String> current;
	private String rootKey, key;
	private int depth = 0;
	private StringBuilder text = new StringBuilder();

	public HashMap<String, Object> getMapResult() {
		return mapResult;
	}

	/**
	 * plist的DOCTYPE指向网络上的DTD，不去下载
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		mapResult = new HashMap<String, Object>();
		depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		text.setLength(0);
		if ("dict".equals(name)) {
			depth++;
			if (depth == 2) {
				current = new HashMap<String, String>();
				mapResult.put(rootKey, current);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName.length() > 0 ? localName : qName;
		if ("dict".equals(name)) {
			depth--;
		} else if ("key".equals(name)) {
			if (depth == 1) {
				rootKey = text.toString().trim();
			} else {
				key = text.toString().trim();
			}
		} else if (depth == 2 && ("string".equals(name) || "integer".equals(name) || "real".equals(name))) {
			current.put(key, text.toString());
		}
		text.setLength(0);
	}
}
