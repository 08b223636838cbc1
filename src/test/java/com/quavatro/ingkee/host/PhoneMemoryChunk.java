/*
 * Backs Fresco's native memory chunk with heap byte arrays: each allocation gets a made-up address
 * and a zeroed array, and every read, write and copy maps an address back to its array and an
 * offset in it.
 */
package com.quavatro.ingkee.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco keeps encoded images in native memory through its own library (libimagepipeline), which
 * can't load here: the host gives that memory as a phone's would, on the heap, so images decode.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class PhoneMemoryChunk {
    /**
     * Blocks keyed by start address; the ordering lets floorEntry find the block that holds an
     * address lying inside it.
     */
    private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
    private static long next = 1 << 20;

    /**
     * Replaces the class's static initializer with an empty one, so loading the class runs none of
     * it.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long at = next;
        // Addresses start at 1 << 20 (1048576) and move on by size plus 4096, so blocks never
        // touch: a first 100-byte block sits at 1048576 and the next starts at 1052772.
        next += size + 4096;
        blocks.put(at, new byte[size]);
        return at;
    }

    @Implementation
    protected static synchronized void nativeFree(long at) {
        blocks.remove(at);
    }

    private static synchronized Map.Entry<Long, byte[]> block(long at) {
        // The block with the greatest start not above the address: for 1048586 that is the block
        // at 1048576, and callers read offset 10.
        return blocks.floorEntry(at);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long at, byte[] to, int off, int n) {
        Map.Entry<Long, byte[]> b = block(at);
        System.arraycopy(b.getValue(), (int) (at - b.getKey()), to, off, n);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long at, byte[] from, int off, int n) {
        Map.Entry<Long, byte[]> b = block(at);
        System.arraycopy(from, off, b.getValue(), (int) (at - b.getKey()), n);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int n) {
        Map.Entry<Long, byte[]> t = block(to), f = block(from);
        System.arraycopy(f.getValue(), (int) (from - f.getKey()), t.getValue(), (int) (to - t.getKey()), n);
    }

    @Implementation
    protected static byte nativeReadByte(long at) {
        Map.Entry<Long, byte[]> b = block(at);
        return b.getValue()[(int) (at - b.getKey())];
    }
}
