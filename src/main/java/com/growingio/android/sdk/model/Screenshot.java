/*
 * Carries a screenshot's position, size, target and viewport as strings, which convert to and from
 * JSON under the short keys x, y, w and h, and through an Android Parcel. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, so both must change together.
 * Every field may stay null.
 */
package com.growingio.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Screenshot implements Parcelable {
    public String posX;
    public String posY;
    public String width;
    public String height;
    public String target;
    public String viewport;

    public Screenshot() {
    }

    /**
     * Reads in the same order writeToParcel writes: posX, posY, width, height, target, viewport; a
     * change to one order alone shifts every later field.
     */
    protected Screenshot(Parcel in) {
        posX = in.readString();
        posY = in.readString();
        width = in.readString();
        height = in.readString();
        target = in.readString();
        viewport = in.readString();
    }

    /**
     * Parcelable types need a static CREATOR so an unparcelling caller can rebuild instances.
     */
    public static final Creator CREATOR = new ScreenshotCreator();

    /**
     * Reads keys in order; a missing key leaves only that field null.
     */
    public static Screenshot fromJson(JSONObject json) {
        Screenshot screenshot = new Screenshot();
        try {
            if (json.has("x")) screenshot.posX = json.getString("x");
            if (json.has("y")) screenshot.posY = json.getString("y");
            if (json.has("w")) screenshot.width = json.getString("w");
            if (json.has("h")) screenshot.height = json.getString("h");
            if (json.has("target")) screenshot.target = json.getString("target");
            if (json.has("viewport")) screenshot.viewport = json.getString("viewport");
        } catch (JSONException e) {

        }
        return screenshot;
    }

    /**
     * A put with a null value leaves that key out, so unset fields are absent and fromJson leaves
     * them null again.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", posX);
            json.put("y", posY);
            json.put("w", width);
            json.put("h", height);
            json.put("target", target);
            json.put("viewport", viewport);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posX);
        dest.writeString(posY);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(target);
        dest.writeString(viewport);
    }
}
