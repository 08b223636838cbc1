package com.quavatro.ingkee.common.util;

/**
 * Hashes of FileUtil2: hash(s) is the hex MD5 of s.
 */
public class HashUtils extends FileUtil2 {
}
