/*
 * Holds one hot-topic article's full text, its metadata and a list of related HotSpot items. The
 * JSON constructor fills all of these, and fromJSON overwrites part of them.
 */
package com.norteren.mobile.foodSafety.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSpotDetail {
    public long id;
    public String title;
    public String time;
    public boolean isSub;
    public String source;
    public String content;
    public String imgUrl;
    public String sourceUrl;
    public ArrayList<HotSpot> relatedHotSpot;

    public HotSpotDetail() {
    }

    public HotSpotDetail(JSONObject json) {
        id = json.optLong("topicId");
        imgUrl = json.optString("picUrl");
        title = json.optString("title").trim();
        time = json.optString("time").trim();
        source = json.optString("source").trim();
        // Doubled newlines collapse in a single pass, so "a\n\n\nb" becomes "a\n\nb". Trimming
        // applies to the content before the four-space indent is prepended, so the indent
        // survives.
        content = "    "
                + json.optString("content").replace("\n\n", "\n").
                replace("\n    \n", "\n").trim();
        sourceUrl = json.optString("source_url").trim();
        // Only an "isSub" value of exactly 1 sets the flag; a missing key reads as 0.
        isSub = json.optInt("isSub") == 1;
        relatedHotSpot = new ArrayList<HotSpot>();
        // Each "report_list" element goes through the HotSpot JSON constructor. An absent list
        // leaves relatedHotSpot empty.
        JSONArray list = json.optJSONArray("report_list");
        if(list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jsonObj = list.optJSONObject(i);
                HotSpot mRelatedHotSpot = new HotSpot(jsonObj);
                relatedHotSpot.add(mRelatedHotSpot);
            }
        }
    }
    
    /**
     * Takes the time from "realTime" and the content without newline collapsing. id, imgUrl, isSub
     * and relatedHotSpot keep their values.
     */
    public void fromJSON(JSONObject json) {
        title = json.optString("title").trim();
        this.time = json.optString("realTime").trim();
        this.source = json.optString("source").trim();
        this.content = "    " + json.optString("content");
        this.sourceUrl = json.optString("url").trim();
    }
}
