/*
 * Holds one app entry read from a JSON object. Missing keys become empty strings through
 * optString, and only the description is trimmed.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class App {
    public String id;
    public String appName;
    public String appDisc;
    public String imgUrl;
    public String downloadUrl;

    public App() {
    }

    public App(JSONObject json) {
        id = json.optString("appId");
        appName = json.optString("name");
        appDisc = json.optString("description").trim();
        imgUrl = json.optString("imgUrl");
        downloadUrl = json.optString("downloadUrl");
    }

}
