/*
 * Stand-in for the update SDK's UpdateResponse: the newest version the update server publishes.
 */
package com.umeng.update;

import org.json.JSONObject;

public class UpdateResponse {
	public final int versionCode;
	public final String version;
	public final String updateLog;
	public final String path;

	UpdateResponse(JSONObject json) {
		versionCode = json.optInt("versionCode");
		version = json.optString("versionName");
		updateLog = json.optString("updateLog");
		path = json.optString("path");
	}
}
