/*
 * Reads a plist stream with a pull parser and returns the integer held in the element that follows
 * a key whose text is ver.
 */
package com.dordania.wzzhuc;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionXmlParse {
	// 读取plist中键ver之后的整数
	public static int getVersionFromPlist(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		boolean isVer = false;
		for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG)
				continue;
			if (isVer)
				return Integer.parseInt(parser.nextText().trim());
			// nextText moves past the key's end tag, so the next start tag seen is the value
			// element; for <key>ver</key><integer>1</integer> the result is 1.
			isVer = parser.getName().equals("key") && parser.nextText().trim().equals("ver");
		}
		throw new XmlPullParserException("no ver in plist");
	}
}
