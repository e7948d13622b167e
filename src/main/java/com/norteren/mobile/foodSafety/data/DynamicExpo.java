/*
 * Holds nine text fields describing one sampled product record. The nine-argument constructor
 * stores its values as given. The JSON constructor reads each field with optString and puts "--"
 * in place of an empty value, so every field has text to show.
 */
package com.norteren.mobile.foodSafety.data;

import org.json.JSONObject;

public class DynamicExpo {
    public String name;
    public String brand;
    public String manufacturor;
    public String produce_time;
    public String unquality_part;
    public String spec;
    public String guilty_party;
    public String org;
    public String check_time;

    public DynamicExpo() {

    }

    public DynamicExpo(String name, String brand, String manufacturor,
            String produce_time, String unquality_part, String spec,
            String guilty_party, String org, String check_time) {
        this.name = name;
        this.brand = brand;
        this.manufacturor = manufacturor;
        this.produce_time = produce_time;
        this.unquality_part = unquality_part;
        this.spec = spec;
        this.guilty_party = guilty_party;
        this.org = org;
        this.check_time = check_time;
    }

    public DynamicExpo(JSONObject json) {
        // optString returns an empty string for a missing key, so each check turns an absent field
        // into "--". Several JSON keys differ from the field names, for example "producor" fills
        // manufacturor and "sample_org" fills org.
        name = json.optString("name");
        if (name.equals("")) {
            name = "--";
        }
        brand = json.optString("brand");
        if (brand.equals("")) {
            brand = "--";
        }
        manufacturor = json.optString("producor");
        if (manufacturor.equals("")) {
            manufacturor = "--";
        }
        produce_time = json.optString("product_time");
        if (produce_time.equals("")) {
            produce_time = "--";
        }
        unquality_part = json.optString("unquality_part");
        if (unquality_part.equals("")) {
            unquality_part = "--";
        }
        spec = json.optString("spec_model");
        if (spec.equals("")) {
            spec = "--";
        }
        // This field alone also maps the text "null" to "--", which optString yields when the JSON
        // value is null.
        guilty_party = json.optString("user_name");
        if (guilty_party.equals("") || guilty_party.equals("null")) {
            guilty_party = "--";
        }
        org = json.optString("sample_org");
        if (org.equals("")) {
            org = "--";
        }
        check_time = json.optString("sample_time");
        if (check_time.equals("")) {
            check_time = "--";
        }
    }

}
