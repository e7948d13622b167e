/*
 * Holds a top-level category name and image link plus the names of its subcategories, all read
 * from one JSON object.
 */
package com.norteren.mobile.foodSafety.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodCategory {
    public String fisrtCategoryName;
    public ArrayList<String> secondCategoryNames;
    public String imgUrl;

    public FoodCategory() {
    }

    public FoodCategory(JSONObject json) {
        // Created before parsing, so after the JSON constructor the list is never null, even when
        // "SubCategory" is absent.
        secondCategoryNames = new ArrayList<String>();
        fisrtCategoryName = json.optString("Name");
        imgUrl = json.optString("picUrl");
        // A missing "SubCategory" leaves the names empty; an element that is not an object is
        // skipped.
        JSONArray list = json.optJSONArray("SubCategory");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject jsonObj = list.optJSONObject(i);
            if (jsonObj != null) {
                secondCategoryNames.add(jsonObj.optString("Name"));
            }
        }
    }
}
