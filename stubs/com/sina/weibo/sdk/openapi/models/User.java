package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the Weibo SDK (not served): a Weibo user profile, read from the users API JSON.
public class User {

    public String screen_name;
    public String gender;
    public String avatar_large;
    public String profile_url;
    public String description;
    public boolean verified;
    public String verified_reason;

    // Null when the text is not a JSON object.
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.screen_name = object.optString("screen_name");
            user.gender = object.optString("gender");
            user.avatar_large = object.optString("avatar_large");
            user.profile_url = object.optString("profile_url");
            user.description = object.optString("description");
            user.verified = object.optBoolean("verified");
            user.verified_reason = object.optString("verified_reason");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
