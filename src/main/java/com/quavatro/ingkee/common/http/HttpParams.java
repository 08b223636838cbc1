/*
 * Collects request parameters as key-value pairs in a JSON object and renders them as JSON text or
 * as a URL-encoded query string. Every put overload writes into the same JSON object and returns
 * this, so calls can be chained. The object is a nested subclass that lets the parameters survive
 * Java serialization: it writes them out as JSON text and rebuilds them on read.
 */
package com.quavatro.ingkee.common.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParams implements Serializable {

    private static final long serialVersionUID = 371097199844879666L;

    JSONObject jobj;
    public HttpParams() {
        this.jobj = new SerializableJsonObject();
    }

    /**
     * Returns null instead of throwing when the key is absent, since the JSON lookup throws
     * JSONException in that case.
     */
    public Object get(String key) {
        try {
            return jobj.get(key);
        } catch (JSONException e) {
            return null;
        }
    }
    public JSONObject getJsonObj(){
        return jobj;
    }
    /**
     * A null key is ignored. The JSON put rejects NaN and infinite values with JSONException,
     * which is swallowed here, so put("x", Double.NaN) leaves the parameters unchanged.
     */
    public HttpParams put(String key, double value) {
        if (key == null) {
            return this;
        }

        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    public HttpParams put(String key, int value) {
        if (key == null) {
            return this;
        }

        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    public HttpParams put(String key, long value) {
        if (key == null) {
            return this;
        }

        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    /**
     * Null values are skipped rather than stored, so the key stays absent instead of holding a
     * JSON null.
     */
    public HttpParams put(String key, String value) {
        if (key == null || value == null) {
            return this;
        }

        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }

        return this;
    }

    public HttpParams put(String key, JSONArray value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }

        return this;
    }

    public HttpParams put(String key, JSONObject value) {
        if (key == null || value == null) {
            return this;
        }
        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }

        return this;
    }

    public HttpParams put(String key, boolean value) {
        if (key == null) {
            return this;
        }

        try {
            jobj.put(key, value);
        } catch (JSONException e) {

        }
        return this;
    }

    public JSONObject toJson() {
        return jobj;
    }

    public String toJsonString() {
        return jobj.toString();
    }

    @Override
    public String toString() {
        return toUrlString();
    }

    /**
     * Joins every key as key=value with & between pairs and encodes only the value as UTF-8; keys
     * are appended as they are. For example, put("a", 1) then put("q", "x y") yields a=1&q=x+y,
     * though the pair order follows the JSON object's key iteration.
     */
    public String toUrlString() {
        Iterator<String> keys = jobj.keys();
        StringBuilder builder = new StringBuilder();
        while (keys.hasNext()) {
            String key = keys.next();
            String optString = jobj.optString(key);
            if (optString != null) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(key);
                builder.append("=");
                try {
                    builder.append(URLEncoder.encode(optString, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                }

            }
        }

        return builder.toString();
    }

    /**
     * 可以序列化的JSON对象
     *
     */
    private class SerializableJsonObject extends JSONObject implements Serializable {

        private static final long serialVersionUID = 9105657657077744500L;

        /**
         * JSONObject is not serializable, so its contents are written as one JSON string after the
         * default fields.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(toString());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String text = (String) in.readObject();
            try {
                // The non-serializable JSONObject superclass is rebuilt through its no-argument
                // constructor, so the map starts empty and each key from the stored text is copied
                // back in; malformed text surfaces as IOException.
                JSONObject src = new JSONObject(text);
                Iterator<String> it = src.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    put(k, src.get(k));
                }
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }
    }

}
