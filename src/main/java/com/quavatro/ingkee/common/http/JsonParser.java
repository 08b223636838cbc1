package com.quavatro.ingkee.common.http;

/**
 * JSON to model and back, as GsonHelper does it (null on empty input or failure).
 */
public class JsonParser extends GsonHelper {
}
