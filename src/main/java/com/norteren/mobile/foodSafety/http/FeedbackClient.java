/*
 * Sends user feedback to the advice endpoint as a POST through MyHttpClient.httpPost and returns
 * the JSON reply.
 */
package com.norteren.mobile.foodSafety.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackClient {
	private static final String FEED_BACK = "advice";
	
	public static JSONObject feedBack(String mobId, String detail) {
		String url = "http://www.vendor.example/shipin/mobile/Ajax/" + FEED_BACK;
		// detail and mobId travel as name-value pairs in the request body rather than in the URL.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair1 = new BasicNameValuePair("detail", detail);
		params.add(nameValuePair1);
		BasicNameValuePair nameValuePair2 = new BasicNameValuePair("mobId", mobId);
		params.add(nameValuePair2);
		JSONObject obj = MyHttpClient.httpPost(url, params);

		return obj;
	}

}
