package com.quavatro.ingkee.host;

import java.util.Locale;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start command: the app under Robolectric from its launcher, with the backend stand-in up (HostApplication starts it first). */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) throws Exception {
        // Native graphics draw the screens' PNGs where Robolectric's library for them ships; elsewhere the default mode runs.
        System.setProperty("robolectric.graphicsMode", nativeGraphics() ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Whether nativeruntime-dist-compat (on the class path) ships its native graphics library for this machine's OS and arch. */
    static boolean nativeGraphics() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT), arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
        os = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : "linux";
        arch = arch.equals("amd64") ? "x86_64" : arch.equals("arm64") ? "aarch64" : arch;
        String library = "native/" + os + "/" + arch + "/" + System.mapLibraryName("robolectric-nativeruntime");
        return Start.class.getClassLoader().getResource(library) != null;
    }
}
