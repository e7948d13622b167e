/*
 * Manages a user's followed topics and followed restaurants through GET requests, identifying the
 * user by mobId. Topic calls use the mobile Ajax path with a mobId parameter, while restaurant
 * calls use the api path and send the same value as userId. Values go into the URL unencoded.
 */
package com.norteren.mobile.foodSafety.http;

import org.json.JSONObject;

public class MyFollowingClient {
	private static final String MY_FOLLOWING_LIST = "getSublist";
	private static final String FOLLOWING = "subTopic";
	private static final String DELETE_MY_FOLLOWING = "delSubTopic";
	
	
	public static JSONObject getMyFollowingList(String mobId, int start, int size) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + MY_FOLLOWING_LIST
				+ "?mobId=" + mobId
				+ "&start=" + start
				+ "&size=" + size;
		return MyHttpClient.httpGet(url);
	}
	
	public static JSONObject followingNews(long tid, String mobId) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + FOLLOWING
				+ "?tid=" + tid
				+ "&mobId=" + mobId;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * Removal also goes out as a GET, with the same tid and mobId as followingNews.
	 */
	public static JSONObject deleteMyFollowingNews(long tid, String mobId) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + DELETE_MY_FOLLOWING
				   + "?tid=" + tid
				   + "&mobId=" + mobId;
		return MyHttpClient.httpGet(url);
	}

	/**
	 * Same user id as the topic calls, sent under the name userId.
	 */
	public static JSONObject getMyFollowingResList(String mobId) {
		String url = "http://www.vendor.example/api/spaq/getRestaurantInfoByUid"
					 + "?userId=" + mobId;
		return MyHttpClient.httpGet(url);
	}
	
	/**
	 * type is passed through as given; its meaning is set by the server.
	 */
	public static JSONObject followingRestaurant(String rId, String mobId, int type) {
		String url = "http://www.vendor.example/api/spaq/focusRestaurant"
					 + "?userId=" + mobId
					 + "&rId=" + rId
					 + "&type=" + type;
		return MyHttpClient.httpGet(url);
	}
}
