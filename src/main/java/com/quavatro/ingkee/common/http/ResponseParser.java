package com.quavatro.ingkee.common.http;

/**
 * Response text to model, as GsonHelper does it (null on empty input or failure).
 */
public class ResponseParser extends GsonHelper {

    public static <E> E parse(String response, Class<E> type) {
        return fromJson(response, type);
    }
}
