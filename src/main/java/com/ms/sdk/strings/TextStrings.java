/*
 * Each accessor rebuilds one string when it is called, by passing a fixed int array and an int key
 * to StringDecoder.decode and returning the result unchanged. Nothing is cached, so every call
 * repeats the decode. The methods share no state and can be called in any order. The class is
 * package-private, so only code in com.ms.sdk.strings can reach these values.
 */
package com.ms.sdk.strings;

class TextStrings
{
    static String getString0() {
        // The array initializer creates a new array on every call, so no array is shared between
        // calls or callers.
        final int[] encoded = {58995560, 15932228, 85472210, 27408792, 83491101};
        // The array and the key are a matched pair: change one without the other and decode
        // returns something different, so replace both together.
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 193);
    }
    
    static String getString1() {
        final int[] encoded = {66421097, 34416600, 65895475, 25537812, 71778888, 12604428, 91606606, 39844440};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 434);
    }
    
    static String getString2() {
        final int[] encoded = {56357686, 77394420, 17162200, 13124380, 48268936, 89196660, 49109945, 52653333, 69068880};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 120);
    }
    
    static String getString3() {
        final int[] encoded = {92865490, 87932210, 67126600, 33938760, 99093318, 871115, 37691111, 30074440};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 415);
    }
    
    static String getString4() {
        final int[] encoded = {53192190, 58485390, 37398552, 19371087, 40363285, 51793234, 34576504, 67697665, 52032140, 98039711, 51208680, 18724312, 79975340, 1203285, 57529585, 64009612, 47125365, 35755340};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 90);
    }
    
    static String getString5() {
        final int[] encoded = {61035475, 52343285, 34138792, 99245560, 6288760, 9079873, 4141100, 59829855, 75571105, 39754400};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 436);
    }
    
    static String getString6() {
        final int[] encoded = {97022190, 75922156, 87325345, 92447609, 74237665, 15361066, 73524328, 69531065, 19599855, 24736498, 7479648, 54929711, 3003261};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 75);
    }
    
    static String getString7() {
        final int[] encoded = {10352190, 31738624, 13116414, 26439783, 28128760, 20797462, 63809738, 30858520, 88885475, 56251083, 96991072, 11864316, 25785435, 74143237, 67967525};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 392);
    }
    
    static String getString8() {
        final int[] encoded = {24202190, 31099702, 64197483, 24433261, 67589855, 48779594, 53082164, 56136390, 84656570, 62795335, 34368608, 7828584, 74107469, 76494300};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 253);
    }
    
    static String getString9() {
        final int[] encoded = {44338760, 28098624, 5499621, 48917609, 55685475, 79602166, 21146498, 97769612, 48764380, 987476, 38594304, 81791068, 1645390, 10216474, 36469675};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 176);
    }
}
