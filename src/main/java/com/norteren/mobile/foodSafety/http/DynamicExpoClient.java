package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class DynamicExpoClient {
	private static final String DYNAMIC_EXPO_LIST = "getUnqualityFoodList";
	
	/**
	 * start is the offset of the first entry asked for.
	 */
	public static JSONObject getDynamicExpoList(int start, int size) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + DYNAMIC_EXPO_LIST 
					+ "?start=" + start
					+ "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
}
