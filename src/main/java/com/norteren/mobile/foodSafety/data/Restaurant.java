/*
 * Holds one restaurant read from JSON, with latitude from "gps_y" and longitude from "gps_x". The
 * JSON constructor never sets distance, so it stays 0 until assigned, and compareTo sorts by it.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class Restaurant implements Comparable<Restaurant>{
    public String name;
    public String address;
    public String id;
    public float latitude;
    public float longitude;
    public String level;
    public float distance;

    public Restaurant() {

    }

    public Restaurant(JSONObject json) {
        name = json.optString("name");
        id = json.optString("shop_id");
        address = json.optString("address");
        // optDouble yields NaN for a missing key, and the float cast keeps it NaN.
        latitude = (float) json.optDouble("gps_y");
        longitude = (float) json.optDouble("gps_x");
        level = json.optString("level");
    }

    @Override
    public int compareTo(Restaurant another) {
        // Nearer first; distances are compared whole, fractions included.
        return Float.compare(this.distance, another.distance);
    }

}
