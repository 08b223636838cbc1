/*
 * Base checked exception for the package, extended by the cache and JSON exceptions; each
 * constructor passes its message or cause straight to Exception.
 */
package com.quavatro.ingkee.exception;

public class InKeException extends Exception {
    private static final long serialVersionUID = 692340523824602780L;

    public InKeException(String detailMessage) {
        super(detailMessage);
    }

    public InKeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InKeException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
