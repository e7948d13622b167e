/*
 * Holds a focus item built either from explicit values or from the JSON keys "topicId", "title"
 * and "picUrl". A missing id reads as 0.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class FocusNews {
    public long id;
    public String title;
    public String imgUrl;

    public FocusNews() {
    }

    public FocusNews(long _id, String _title, String _imgUrl) {
        this.id = _id;
        this.title = _title;
        this.imgUrl = _imgUrl;
    }

    public FocusNews(JSONObject json) {
        id = json.optLong("topicId");
        title = json.optString("title");
        imgUrl = json.optString("picUrl");
    }
}
