package com.quavatro.ingkee.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command: the app under Robolectric from its launcher, with the backend stand-in up (StartApp starts it). */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
