/*
 * Looks up products by barcode, searches and reads related news on a separate news host, and
 * submits new barcode names. Each method sends a GET through MyHttpClient.httpGet and returns its
 * JSON.
 */
package com.norteren.mobile.foodSafety.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ScanClient {
	/**
	 * The barcode goes in unencoded.
	 */
	public static JSONObject getFoodInfo(String barCode) {
		String url = "http://www.vendor.example/api/spaq/getBarCode"
				+ "?barCode=" + barCode;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Uses a separate news host. The result count (10) and relevance sort are fixed in the URL.
	 * The word is URL-encoded. Returns null if encoding fails.
	 */
	public static JSONObject getFoodNews(String manufacturor) {
		JSONObject object = null;
		try {
			String url = "http://news.vendor.example/ajax/index/search"
					+ "?q=" + URLEncoder.encode(manufacturor, "UTF-8") + "&nu=10&sort=rel";
			object = MyHttpClient.httpGet(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * docid is sent unencoded to the news host's content endpoint.
	 */
	public static JSONObject getNewsDetail(String docId) {
		String url = "http://news.vendor.example/ajax/index/content"
				+ "?docid=" + docId;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Only foodName is URL-encoded, and the barcode parameter is spelled barcode here but barCode
	 * in getFoodInfo. Returns null if encoding fails.
	 */
	public static JSONObject commitFoodInfo(String barCode, String foodName) {
		JSONObject object = null;
		try {
			String url =  "http://www.vendor.example/api/spaq/addBarCode"
					+ "?barcode=" + barCode
					+ "&foodName=" + URLEncoder.encode(foodName, "UTF-8");
			object = MyHttpClient.httpGet(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return object;
	}
}
