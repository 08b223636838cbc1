/*
 * Parses a plist-style XML stream of key elements, each followed by an array of string elements.
 * Each string's text holds colon-separated fields that map to CountryInfo as name, codeName,
 * parentName and shortName. The constructor collects keys in document order and groups each
 * array's entries under the key read before it. findKeyByValue instead scans for the first entry
 * whose second field matches and returns its first field.
 */
package com.quavatro.ingkee.common.util;

import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlistParser{
	/**
	 * Filled in document order; a repeated key appears twice here, while itemsByKey keeps only the
	 * later array.
	 */
	public ArrayList<String> keys = null;
	/**
	 * Working list for the array being read; after parsing it still holds the last array.
	 */
	public ArrayList<CountryInfo> items = null;
	public HashMap<String, ArrayList<CountryInfo>> itemsByKey = null;

	public PlistParser(InputStream inputStream){
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			String currentKey = null;

			while (eventType != XmlPullParser.END_DOCUMENT){
				String tagName = xmlPullParser.getName();
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						keys = new ArrayList<String>();
						itemsByKey = new HashMap<String, ArrayList<CountryInfo>>();
						break;
						
					case XmlPullParser.START_TAG:
						if ("key".equals(tagName)){
							// nextText leaves the parser on the matching end tag, which the loop's
							// next() then steps past, so the END_TAG case never sees key or
							// string.
							currentKey = xmlPullParser.nextText();
							keys.add(currentKey);
						}else if ("array".equals(tagName)){
							items = new ArrayList<CountryInfo>();
						}else if ("string".equals(tagName)){
							CountryInfo info = new CountryInfo();
							String tmp = xmlPullParser.nextText();
							// Fewer than four colon-separated parts throws
							// ArrayIndexOutOfBoundsException, which none of the catch clauses
							// handle, so it propagates out of the constructor.
							String[] s = tmp.split(":");
							info.name = s[0];
							info.codeName = s[1];
							info.parentName = s[2];
							info.shortName = s[3];
							items.add(info);
						}
						break;
						
					case XmlPullParser.END_TAG:
						if ("array".equals(tagName)){
							// Stores the finished array under the most recent key; an array that
							// comes before any key is stored under null.
							itemsByKey.put(currentKey, items);
						}
						break;
						
					default:
						break;
				}
				
				eventType = xmlPullParser.next();
			}
		}catch(NumberFormatException e){
				e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
	}
	
	public static String findKeyByValue(InputStream inputStream, String queryValue){
		String result = "";
		// A plus sign is removed, so +44 matches an entry whose second field is 44.
		queryValue = queryValue.replace("+", "");

		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT){
				String name = xmlPullParser.getName();
				switch (eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						if ("key".equals(name)){
						}else if ("array".equals(name)){
						}else if ("string".equals(name)){
							String tmp = xmlPullParser.nextText();
							String[] s = tmp.split(":");
							if (s[1].equals(queryValue)){
								result = s[0];
								// The first match wins; with no match, or after a parse error, the
								// empty result is returned.
								return result;
							}
						}
						break;
						
					case XmlPullParser.END_TAG:
						if ("array".equals(name)){}
						break;
						
					default:
						break;
				}
				
				eventType = xmlPullParser.next();
			}
		}catch(NumberFormatException e){
				e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
			
		return result;
	}
}
