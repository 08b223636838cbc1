/*
 * Wraps Gson so JSON conversion never throws: fromJson returns null for empty text, unparsable
 * text or text Gson cannot map, and toJson returns null for a null model or on error.
 */
package com.quavatro.ingkee.common.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class GsonHelper {

    public static <E> E fromJson(String json, Class<E> requestParams) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // getAsJsonObject rejects a top-level array or primitive, so such input returns null
            // instead of a list.
            return new Gson().fromJson(new JsonParser().parse(json).getAsJsonObject(),
                    requestParams);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object model) {
        if (model == null)
            return null;
        try {
            return new Gson().toJson(model);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
