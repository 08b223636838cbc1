package com.quavatro.ingkee.model.log;

/**
 * Entry point some screens use for logging; the work is done by LogReporter.
 */
public class LogManager {

    public static LogReporter getInstance() {
        return LogReporter.getInstance();
    }
}
