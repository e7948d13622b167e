/*
 * Holds the full record of one restaurant read from a JSON object, covering its location, level,
 * scope, licence, validity, check details and a followed flag. Text fields default to empty
 * strings, and missing coordinates become NaN because optDouble returns NaN for absent keys.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class RestaurantDetail {

    public String id;
    public String name;
    public float latitude;
    public float longitude;
    public String address;
    public String level;
    public String scope;
    public String permissionNo;
    public String periodOfValidity;
    public String record;
    public String checkTime;
    public String checkResult;
    public boolean isFollowed;

    public RestaurantDetail() {

    }

    public RestaurantDetail(JSONObject json) {
        id = json.optString("shop_id");
        name = json.optString("name");
        address = json.optString("address");
        latitude = (float) json.optDouble("gps_y");
        longitude = (float) json.optDouble("gps_x");
        level = json.optString("level");
        scope = json.optString("business_scope");
        permissionNo = json.optString("license_numx");
        periodOfValidity = json.optString("valid_date");
        record = json.optString("check_des");
        checkTime = json.optString("check_time");
        checkResult = json.optString("check_result");
        // True only when "is_focus" is exactly 1; a missing key reads as 0 and gives false.
        isFollowed = (json.optInt("is_focus") == 1 ? true : false);
    }

}
