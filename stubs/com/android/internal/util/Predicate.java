// Stand-in for the old platform interface com.android.internal.util.Predicate (gone from android-all 15),
// which Fresco 0.11.0 calls.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
