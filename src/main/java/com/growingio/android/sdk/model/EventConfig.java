/*
 * Holds one event definition read from JSON and written back either in full form, with app and SDK
 * versions and a screenshot object, or in a shorter summary form. The JSON constructor reads keys
 * in order and stops at the first missing or mistyped one, leaving later fields at their defaults.
 * Two comparisons test this event's attrs against another event's filter: isSameEvent needs exact
 * equality of page, xpath and content, while matchesFilter lets each filter value be empty or hold
 * '*' wildcards. Both reject the other event unless its platform is Android, ignoring case.
 */
package com.growingio.android.sdk.model;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfig {
    public String id;
    public String name;
    public String eventType;
    public String platform;
    public String source;
    public EventFilter attrs;
    public EventFilter filter;
    String comment;
    Screenshot screenshot;
    public boolean archived;

    public EventConfig() {
    }

    public EventConfig(JSONObject json) {
        try {
            // getString and getJSONObject throw on a missing key, and the empty catch keeps what
            // was set so far; a missing "platform" leaves source, attrs, filter, screenshot and
            // archived unset.
            id = json.getString("id");
            name = json.getString("name");
            eventType = json.getString("eventType");

            platform = json.getString("platform");
            // optString gives "" for an absent key, so source is non-null once this line runs.
            source = json.optString("source");
            attrs = EventFilter.fromJson(json.getJSONObject("attrs"));
            filter = EventFilter.fromJson(json.getJSONObject("filter"));
            screenshot = Screenshot.fromJson(json.getJSONObject("screenshot"));
            // A missing status reads as "", so archived is true only for the exact value
            // "archived".
            archived = json.optString("status").equals("archived");
        } catch (JSONException e) {

        }
    }

    // An empty pattern matches anything; '*' in the pattern matches any run of characters
    private boolean matchWildcard(String from, String to) {
        // Two nulls count as equal here, so a null value matches a null pattern.
        if(TextUtils.equals(from, to)) return true;
        if(TextUtils.isEmpty(to)) return true;
        // A null value fails any non-empty pattern, even "*".
        if(to.contains("*") && from != null){
            StringBuilder regex = new StringBuilder();
            // The -1 limit keeps trailing empty parts, so "home*" splits to ["home", ""] and
            // becomes a quoted "home" plus ".*"; Pattern.matches must cover the whole value, so
            // "home/list" matches but "my/home" does not.
            String[] parts = to.split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) regex.append(".*");
                regex.append(Pattern.quote(parts[i]));
            }
            return Pattern.matches(regex.toString(), from);
        } else {
            return false;
        }
    }

    /**
     * attrs and filter must be non-null; source, screenshot and archived keep their defaults in
     * the copy.
     */
    public EventConfig copy() {
        EventConfig copy = new EventConfig();
        copy.id = this.id;
        copy.platform = this.platform;
        copy.eventType = this.eventType;
        copy.name = this.name;
        copy.comment = this.comment;
        copy.attrs = this.attrs.copy();
        copy.filter = this.filter.copy();
        return copy;
    }

    public void setScreenshot(Screenshot screenshot) {
        this.screenshot = screenshot;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares e's filter with this event's attrs, so swapping the two events can change the
     * result; only e's platform is checked.
     */
    public boolean isSameEvent(EventConfig e) {
        if (TextUtils.equals(e.eventType, this.eventType) &&
                "Android".equalsIgnoreCase(e.platform) &&
                TextUtils.equals(e.filter.page, this.attrs.page) &&
                TextUtils.equals(e.filter.xpath, this.attrs.xpath) &&
                TextUtils.equals(e.filter.content, this.attrs.content)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike toSummaryJson this needs attrs and filter to be non-null; a put with a null value
     * leaves that key out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("eventType", this.eventType);
            json.put("platform", this.platform);
            json.put("attrs", this.attrs.toJson());
            json.put("filter", this.filter.toJson());
            json.put("comment", this.comment);
            json.put("appVersion", GConfig.appVersion);
            json.put("sdkVersion", "0.9.85_f2f20e3");

            if (!TextUtils.isEmpty(this.source)) {
                json.put("source", this.source);
            }

            // An absent screenshot is still written, as an empty object.
            JSONObject screenShotJson = new JSONObject();
            if (screenshot != null) {
                screenShotJson = screenshot.toJson();
            }

            json.put("screenshot", screenShotJson);

        } catch (JSONException e) {

        }
        return json;
    }

    public void setFilterName(String name) {
        this.filter.name = name;
    }

    /**
     * The target's filter acts as the pattern and this event's attrs as the value, so a target
     * filter with empty page, xpath and content matches any Android event whose eventType equals
     * this one's; this.eventType must be non-null.
     */
    public boolean matchesFilter(EventConfig target) {
        if(!"Android".equalsIgnoreCase(target.platform)) {
            return false;
        }

        if (this.eventType.equals(target.eventType) &&
                matchWildcard(this.attrs.page, target.filter.page) &&
                matchWildcard(this.attrs.xpath, target.filter.xpath) &&
                matchWildcard(this.attrs.content, target.filter.content)
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives the summary form, while toString gives the full toJson form.
     */
    public String toJsonString() {
        return toSummaryJson().toString();
    }

    public void setFilterPlatform(String platform) {
        this.filter.platform = platform;
    }

    /**
     * Leaves out attrs or filter when null, and never writes source, screenshot or the version
     * keys.
     */
    public JSONObject toSummaryJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("eventType", this.eventType);
            json.put("platform", this.platform);

            if (this.attrs != null) {
                json.put("attrs", this.attrs.toJson());
            }

            if (this.filter != null) {
                json.put("filter", this.filter.toJson());
            }

            json.put("comment", this.comment);

        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
