/*
 * Returns name strings by decoding them when called: each static method passes a literal int array
 * and an int key to StringDecoder.decode and returns the result as it is. The ten methods hold no
 * state and share nothing but the decoder, so any of them can be called in any order.
 */
package com.ms.sdk.strings;

class NameStrings
{
    static String getString0() {
        final int[] encoded = {18793336, 42711107, 38819927};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 328);
    }
    
    static String getString1() {
        final int[] encoded = {33595575, 54367812, 60069873, 55916570, 77208928, 74603333, 1943321, 29927707, 77496660};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 4);
    }
    
    static String getString2() {
        final int[] encoded = {53929999, 19436672, 60089909, 10068880, 153285, 67838840, 96116600};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 526);
    }
    
    static String getString3() {
        final int[] encoded = {87157679, 37606660, 86096600, 21664456, 84621111, 69639945, 32405500, 59114380, 83658840, 91241100};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 91);
    }
    
    static String getString4() {
        // Two values make the shortest array in this file, and the decoder gets both along with
        // the key.
        final int[] encoded = {56972222, 71454460};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 126);
    }
    
    static String getString5() {
        final int[] encoded = {97067700, 48075525, 61283345, 25902224, 39153324, 29809873, 44481121};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 410);
    }
    
    static String getString6() {
        final int[] encoded = {26017763, 89182222, 61403300, 99344404, 56304432};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 481);
    }
    
    static String getString7() {
        final int[] encoded = {22218784, 42037798, 59918776, 84686660, 58361100};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 148);
    }
    
    static String getString8() {
        final int[] encoded = {10291115, 78302242, 4553345, 71624380, 65506708, 57738808, 87005570};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 362);
    }
    
    static String getString9() {
        // As everywhere in this class, the array is rebuilt on each call and the result is not
        // kept, so repeated calls repeat the decode.
        final int[] encoded = {95138944, 93971101, 85613342, 55395475, 37033330, 22676582, 29712218, 61092202};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 131);
    }
}
