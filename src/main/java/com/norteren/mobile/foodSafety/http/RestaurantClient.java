package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class RestaurantClient {
	/**
	 * The server takes the longitude as x and the latitude as y.
	 */
	public static JSONObject getRestaurants(float lat, float lon, int size) {
		String url = "http://www.vendor.example/api/spaq/getNeighborRestaurant"
				+ "?x=" + lon
				+ "&y=" + lat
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
