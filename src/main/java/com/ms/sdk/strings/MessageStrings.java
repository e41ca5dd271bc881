/*
 * Supplies message strings without storing them as string literals: each method creates its int
 * array, calls StringDecoder.decode with a key specific to that method, and returns the decoder's
 * result. The getters are static and package-private, so they need no instance and can be reached
 * only from the same package. There is no cache or shared field, so results are recomputed on
 * every call and calls do not affect each other.
 */
package com.ms.sdk.strings;

class MessageStrings
{
    static String getString0() {
        // The key is the second argument; pairing this array with another method's key changes
        // what decode returns.
        final int[] encoded = {48625545, 85991105, 79917770, 31277812, 28453303, 78634412, 56252228, 92415485, 56675540};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 232);
    }
    
    static String getString1() {
        final int[] encoded = {51939999, 7441110, 66309909, 82495595, 3079873, 14125605};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 136);
    }
    
    static String getString2() {
        final int[] encoded = {44707812, 20429999, 53973351, 37761116, 74502210, 45038776, 84666666};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 2);
    }
    
    static String getString3() {
        final int[] encoded = {75981116, 71451111, 80576702, 87997812, 36706630, 20409873, 90825555, 71521095, 52532236, 87966630, 96877700, 47253303, 11996666};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 82);
    }
    
    static String getString4() {
        final int[] encoded = {1286618, 43327700, 48564464};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 176);
    }
    
    static String getString5() {
        final int[] encoded = {19253345, 62798840, 95635515, 40457763, 73399999, 17718784};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 178);
    }
    
    static String getString6() {
        final int[] encoded = {50695490, 62074388, 21693315, 38396600, 95934468};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 319);
    }
    
    static String getString7() {
        // Arrays in this class run from three to thirteen values, and the decoder is always given
        // the whole array.
        final int[] encoded = {45569774, 92431069, 31822164, 21212166, 91571073, 54776474, 30566468, 78403285, 38145390, 21386390, 93071077, 77402138};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 39);
    }
    
    static String getString8() {
        final int[] encoded = {24607602, 17771069, 60489738, 38737581, 60408584, 10607553, 3939702};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 367);
    }
    
    static String getString9() {
        final int[] encoded = {3954332, 88571068, 37154300, 75866570, 61731086, 48112138, 49799738, 99922166, 89527511, 28355395, 1978624};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 136);
    }
}
