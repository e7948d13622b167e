/*
 * Builds GET URLs for hot-spot lists, topic details, related content and focus topics, then hands
 * each one to MyHttpClient.httpGet and returns its JSON. Parameters go into the URL as passed,
 * without encoding.
 */
package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class HotSpotClient {
	private static final String HOT_SPOT_LIST = "getHotTrace";
	private static final String HOT_SPOT_DETAIL = "getTopicDetails";
	private static final String RELATE_AFFAIR_DETAIL = "getContent";
	private static final String FOCUS_NEWS_LIST = "getFocusTopics";
	

	
	/**
	 * start is the offset of the first entry asked for.
	 */
	public static JSONObject getHotSpotList(int start, int size){
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + HOT_SPOT_LIST 
					+ "?start=" + start
					+ "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * The long and String overloads build the same URL; the String form takes an id already held
	 * as text.
	 */
	public static JSONObject getHotSpotDetail (long id, int type, String mobId) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + HOT_SPOT_DETAIL
				+ "?tid=" + id
				+ "&type=" + type
				+ "&mobId=" + mobId;
		return MyHttpClient.httpGet(url);
	}
	
	public static JSONObject getHotSpotDetail (String id, int type, String mobId) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + HOT_SPOT_DETAIL
				+ "?tid=" + id
				+ "&type=" + type
				+ "&mobId=" + mobId;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Uses a separate content endpoint keyed by docId rather than tid.
	 */
	public static JSONObject getRelatedAffairDetail(String id) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + RELATE_AFFAIR_DETAIL
				+ "?docId=" + id;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Takes no paging parameters, so the server decides how many focus topics come back.
	 */
	public static JSONObject getFocusNewsList() {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + FOCUS_NEWS_LIST;
		return MyHttpClient.httpGet(url);
	}
}
