package com.solmevia.utility;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an XML document into a tree of elements with their attributes; text is dropped. parse
 * returns the root element, so for area.xml its children are the provinces, theirs the cities and
 * theirs the districts.
 */
public class XmlTreeParser {

	public static class Node {
		private final Map<String, String> attributes = new HashMap<String, String>();
		private final List<Node> children = new ArrayList<Node>();

		public int getChildCount() {
			return children.size();
		}

		public Node getChild(int index) {
			return children.get(index);
		}

		/** Like a DOM element, an attribute the element doesn't carry reads as "". */
		public String getAttribute(String key) {
			String value = attributes.get(key);
			return value == null ? "" : value;
		}
	}

	public Node parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		ArrayList<Node> open = new ArrayList<Node>();
		Node root = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Node node = new Node();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					root = node;
				} else {
					open.get(open.size() - 1).children.add(node);
				}
				open.add(node);
			} else if (event == XmlPullParser.END_TAG) {
				open.remove(open.size() - 1);
			}
		}
		return root;
	}
}
