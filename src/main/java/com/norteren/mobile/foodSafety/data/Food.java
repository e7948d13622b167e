/*
 * Holds one food item read from JSON. The image link is the "picture" value appended to a fixed
 * prefix, so a missing picture still yields the bare prefix.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class Food {
    public String foodName;
    public String manufacturor;
    public String imgUrl;
    public String shelfLive;

    public Food() {
    }

    public Food(JSONObject json) {
        foodName = json.optString("foodName");
        manufacturor = json.optString("manufacturerName");
        imgUrl = "http://img1.imagehost.example/get?name="
                + json.optString("picture");
        shelfLive = json.optString("peroid");
    }

}
