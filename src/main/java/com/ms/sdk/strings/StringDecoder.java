/*
 * The decoder the *Strings classes call. It decodes nothing: the hidden strings stay hidden and no
 * job calls them, so any call fails.
 */
package com.ms.sdk.strings;

public class StringDecoder {
    public static String decode(int[] encoded, int key) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }
}
