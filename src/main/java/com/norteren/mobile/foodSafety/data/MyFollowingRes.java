/*
 * Holds a followed restaurant's id and name, read from "shop_id" and "shop_name".
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class MyFollowingRes {
    public String id;
    public String name;

    public MyFollowingRes() {
    }

    public MyFollowingRes(JSONObject json) {
        id = json.optString("shop_id");
        name = json.optString("shop_name");
    }

}
