/*
 * Holds one industry news item, built from explicit values or from a JSON object. The JSON
 * constructor trims title, summary, source and time.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class IndrustryNews {
    public long id;
    public String docId;
    public String imgUrl;
    public String title;
    public String digest;
    public String source;
    public String time;
    public String sourceUrl;
    public boolean readed;

    public IndrustryNews() {
    }

    /**
     * Leaves docId and sourceUrl null; readed is left false by both constructors.
     */
    public IndrustryNews(long _id, String _title, String _imgUrl,
            String _digest, String _source, String _time) {
        this.id = _id;
        this.title = _title;
        this.imgUrl = _imgUrl;
        this.digest = _digest;
        this.source = _source;
        this.time = _time;
    }

    public IndrustryNews(JSONObject json) {
        id = json.optLong("topicId");
        docId = json.optString("docId");
        title = json.optString("title").trim();
        // The digest comes from the "summary" key here, while HotSpot reads its digest from
        // "abstract".
        digest = json.optString("summary").trim();
        source = json.optString("source").trim();
        sourceUrl = json.optString("source_url");
        time = json.optString("time").trim();
        imgUrl = json.optString("picUrl");
    }
}
