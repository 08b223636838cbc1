/*
 * Declares write and writeImmediately for a tagged log entry of a given type; both may throw
 * IKLogException.
 */
package com.quavatro.ingkee.model.log;

import com.quavatro.ingkee.entity.log.LogTypeModel;

public interface LogWriter {
    void write(LogTypeModel logType, String tag, String content) throws IKLogException;

    void writeImmediately(LogTypeModel logType, String tag, String content) throws IKLogException;
}
