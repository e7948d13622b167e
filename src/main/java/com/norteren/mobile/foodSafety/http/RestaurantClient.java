package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class RestaurantClient {
	/**
	 * Callers pass x and y in their own order; the request swaps them.
	 */
	public static JSONObject getRestaurants(float x, float y, int size) {
		// the server takes the coordinates in swapped order
		String url = "http://www.vendor.example/api/spaq/getNeighborRestaurant"
				+ "?x=" + y
				+ "&y=" + x
				+ "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * mobId goes in as "userId", so the response can reflect this device's follow state.
	 */
	public static JSONObject getRestaurantDetail(String rId, String mobId) {
		String url = "http://www.vendor.example/api/spaq/getRestaurantInfo"
					+ "?userId=" + mobId
					+ "&id=" + rId;
		return MyHttpClient.httpGet(url);
	}
}
