package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.task.ObjectRunnable;

/**
 * Answers a request from its cached response text, through the handler's usual checks.
 */
public class CacheRequestTask extends ObjectRunnable {
    private final HttpResponseHandlerImpl handler;
    private final String cacheKey;

    public CacheRequestTask(HttpResponseHandlerImpl handler, String cacheKey) {
        this.handler = handler;
        this.cacheKey = cacheKey;
    }

    /**
     * A cache file that vanished in the meantime is reported as an error with code -1.
     */
    @Override
    public void execute() {
        String text = FileCache.read(cacheKey);
        if (text == null) {
            handler.sendError(-1, null, "cache missing: " + cacheKey, -1);
        } else {
            handler.parseCached(text);
        }
    }
}
