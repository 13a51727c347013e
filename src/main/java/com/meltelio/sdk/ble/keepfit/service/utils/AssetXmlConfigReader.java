/*
 * Reads an XML file from the app's assets and gathers the text of any vid, appid and secret
 * elements into a map keyed by those tag names. It makes one pass with a pull parser. Any failure
 * is printed, and whatever entries were read before it are still returned. Tags other than these
 * three are passed over.
 */
package com.meltelio.sdk.ble.keepfit.service.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AssetXmlConfigReader {
	
	private Context context;
	public AssetXmlConfigReader(Context context){
		this.context =context;
	}
	/**
	 * The result is never null; a missing or unreadable asset gives an empty map.
	 */
	public HashMap<String,String> readConfigFromAsset(String path) {
		AssetManager assetManager = context.getAssets();
	
		HashMap<String, String> results = new HashMap<String, String>();
		InputStream is = null;
		try {
			is = assetManager.open(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// At START_DOCUMENT the empty map is only swapped for another empty map.
					results = new HashMap<String,String>();
					break;
				case XmlPullParser.START_TAG:
					// If a tag appears more than once, the later text overwrites the earlier
					// value.
					if (parser.getName().equals("vid")) {
						results.put("vid", parser.nextText());
						parser.next();
					}
					else if (parser.getName().equals("appid")) {
						results.put("appid", parser.nextText());
						parser.next();
					}
					else if (parser.getName().equals("secret")) {
						results.put("secret", parser.nextText());
						parser.next();
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the asset stream whether parsing succeeded or not; a failure to close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return results;
	}

}
