/*
 * Holds one hot-topic article, filled either by the JSON constructor or by fromJSON, which read
 * different key names for the same fields. Instances sort newest first by timeInMills, which only
 * fromJSON sets.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class HotSpot implements Comparable<HotSpot> {
    public long id;
    public String docId;
    public String imgUrl;
    public String title;
    public String digest;
    public String source;
    public String time;
    public long timeInMills;
    public String sourceUrl;
    public boolean readed;

    public HotSpot() {
    }

    public HotSpot(long _id, String _title, String _imgUrl, String _digest,
            String _source, String _time) {
        this.id = _id;
        this.title = _title;
        this.imgUrl = _imgUrl;
        this.digest = _digest;
        this.source = _source;
        this.time = _time;
        readed = false;
    }

    public HotSpot(JSONObject json) {
        id = json.optLong("topicId");
        docId = json.optString("docId");
        imgUrl = json.optString("picUrl");
        title = json.optString("title").trim();
        digest = json.optString("abstract").replace('\n', ' ').trim();
        time = json.optString("time");
        source = json.optString("source").trim();
        sourceUrl = json.optString("source_url");
        readed = false;
    }
    
    /**
     * Overwrites only docId, title, time, source, timeInMills and sourceUrl, reading "docid" and
     * "url" where the constructor reads "docId" and "source_url". id, imgUrl, digest and readed
     * keep their values.
     */
    public void fromJSON(JSONObject json) {
        this.docId = json.optString("docid");
        this.title = json.optString("title").trim();
        this.time = json.optString("time");
        this.source = json.optString("source").trim();
        this.timeInMills = json.optLong("realTime");
        this.sourceUrl = json.optString("url");
    }

    @Override
    public int compareTo(HotSpot another) {
        // The arguments are swapped so larger times sort first: with this at 200 and another at
        // 100 the result is negative and this comes first. Objects from the JSON constructor all
        // hold 0 and tie.
        return Long.compare(another.timeInMills, this.timeInMills);
    }
}
