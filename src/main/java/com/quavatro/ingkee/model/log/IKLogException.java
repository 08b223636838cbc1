/*
 * Checked exception for log writing; its constructor is package-private.
 */
package com.quavatro.ingkee.model.log;

public class IKLogException extends Exception {
    IKLogException(String msg) {
        super(msg);
    }
}
