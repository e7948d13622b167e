package com.norteren.mobile.foodSafety.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FoodSearchClient {
	private static final String QUERY_UNQUALITY_FOOD_LIST = "queryUnqualityFoodList";
	private static final String FOOD_CATEGORY = "getCategory";

	/**
	 * Only query is URL-encoded; cat1 and cat2 go in as passed, and start is the offset of the first entry.
	 * Returns null if the UTF-8 encoding fails, which Java always supports.
	 */
	public static JSONObject queryUnqulaityFoodList(String query, int start, int size, String cat1, String cat2, int co) {
		JSONObject object = null;
		try {
			String url = "http://www.vendor.example/shipin/mobile/Ajax/" + QUERY_UNQUALITY_FOOD_LIST 
					+ "?q=" + URLEncoder.encode(query, "UTF-8") 
					+ "&start=" + start
					+ "&size=" + size
					+ "&cat1=" + cat1
					+ "&cat2=" + cat2
					+ "&co=" + co;
			object = MyHttpClient.httpGet(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return object;
	}
	
	public static JSONObject getFoodCategory() {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + FOOD_CATEGORY;
		return MyHttpClient.httpGet(url);
	}
	
}
