/*
 * Plain mutable holder for one outgoing request's target, content, tag and retry settings.
 */
package com.tendcloud.tenddata;

final class OutgoingRequest {
    String host = null;
    String path = null;
    String method = null;
    String contentType = null;
    String body = null;
    byte[] payload = null;
    Object tag = null;
    boolean retryable = false;
    int retryCount = 0;
}
