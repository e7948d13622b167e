/*
 * Holds a followed news entry read from JSON, with "topicId" and "type" reading as 0 when missing.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class MyFollowingNews {
    public long id;
    public String title;
    public int type;

    public MyFollowingNews() {
    }

    public MyFollowingNews(JSONObject json) {
        id = json.optLong("topicId");
        title = json.optString("title");
        type = json.optInt("type");
    }

}
