/*
 * Builds app-market URLs by appending the app id unencoded and sends them as GET requests through
 * MyHttpClient.
 */
package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class AppClient {
	private static final String APP_URL = "http://ms.appmarket.example/ajax/recommend/getApps?appid=";
	private static final String STAT_DOWNLOAD_URL = "http://ms.appmarket.example/ajax/recommend/addClick?appid=";
	
	public static JSONObject getApps(String appId) {
		String url = APP_URL + appId;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * The response is discarded.
	 */
	public static void statDownload(String appId) {
		String url = STAT_DOWNLOAD_URL + appId;
		MyHttpClient.httpGet(url);
	}
}
