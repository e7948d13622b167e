package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class DynamicExpoClient {
	private static final String DYNAMIC_EXPO_LIST = "getUnqualityFoodList";
	
	/**
	 * page is sent as the "start" parameter.
	 */
	public static JSONObject getDynamicExpoList(int page, int size) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + DYNAMIC_EXPO_LIST 
					+ "?start=" + page
					+ "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
}
