/*
 * Builds GET URLs for industry news lists, topic details and news search, and returns the JSON
 * from MyHttpClient.httpGet. Only the search text is URL-encoded.
 */
package com.norteren.mobile.foodSafety.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IndrusrtyNewsClient {
	private static final String INDRUSTRY_NEWS_LIST = "getFieldsNews";
	private static final String INDRUSTRY_NEWS_LIST_ALL = "getFieldsNewsInOnePage";
	private static final String INDRUSTRY_NEWS_DETAIL = "getTopicDetails";
	private static final String INDRUSTRY_NEWS_SEARCH = "soNews";
	
	/**
	 * type selects the industry category on the server. start is the offset of the first entry.
	 */
	public static JSONObject getIndrusrtyNewsList(int type, int start, int size) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + INDRUSTRY_NEWS_LIST
				   + "?type=" + type
				   + "&start=" + start
				   + "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Hits the same getTopicDetails endpoint as HotSpotClient.getHotSpotDetail but sends no mobId.
	 */
	public static JSONObject getHotSpotDetail(long id, int type) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + INDRUSTRY_NEWS_DETAIL
				+ "?tid=" + id
				+ "&type=" + type;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * No-argument overload calling a separate endpoint with no type or paging parameters.
	 */
	public static JSONObject getIndrusrtyNewsList() {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + INDRUSTRY_NEWS_LIST_ALL;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Only q is URL-encoded; the method returns null if the UTF-8 encoding fails, which Java
	 * always supports.
	 */
	public static JSONObject newsSearch (String q, int start, int size) {
		JSONObject object = null;
		try {
			String url = "http://www.vendor.example/shipin/mobile/Ajax/" + INDRUSTRY_NEWS_SEARCH
					+ "?q=" + URLEncoder.encode(q, "UTF-8")
					+ "&start=" + start
					+ "&size=" + size;
			object = MyHttpClient.httpGet(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
		return object;
	}
}
