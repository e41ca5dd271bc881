/*
 * Provides ten package-private accessors, each turning a constant int array plus an int key into a
 * String through StringDecoder.decode. The methods hold no fields and call nothing but the
 * decoder, so each result depends only on the literals in that body and on the decoder. Every call
 * decodes again; a caller that needs a value often can keep it in its own field instead.
 */
package com.ms.sdk.strings;

class KeyStrings
{
    static String getString0() {
        // Each getter keeps its own literal array and key with no shared table, so one can be
        // changed without touching the others.
        final int[] encoded = {37929855, 57831078, 80395345, 3527609, 42266570, 30283249, 83313249, 72986408, 66947665, 90741068, 82703228, 13925340, 45096474, 5604300};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 223);
    }
    
    static String getString1() {
        final int[] encoded = {57696570, 17844312, 53263207, 49978696, 964380, 81881083, 93739747, 63372136, 83965475, 84649612, 13889684, 36152136};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 514);
    }
    
    static String getString2() {
        final int[] encoded = {58134388, 95632200, 4948920, 17897574, 56988808, 97143345, 48661095};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 432);
    }
    
    static String getString3() {
        final int[] encoded = {30334184, 145610, 84764420, 75961112, 7883348, 40859981, 32194448};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 198);
    }
    
    static String getString4() {
        final int[] encoded = {84236684, 60976606, 13404460, 10388888, 85796702, 50151114, 63727693, 46041101, 20436390, 42372200, 22005415, 67303300, 84473321};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 535);
    }
    
    static String getString5() {
        // Four values are passed here, the fewest in this class; decode receives the whole array,
        // so its length is part of the input.
        final int[] encoded = {12941114, 65392202, 85973345, 4064188};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 39);
    }
    
    static String getString6() {
        final int[] encoded = {13015495, 39418776, 73628792, 29024416, 45998808, 45731047};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 62);
    }
    
    static String getString7() {
        final int[] encoded = {95869900, 71632222, 84626714, 73446660, 97559756, 45426606, 58942218, 92692224, 92914188};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 58);
    }
    
    static String getString8() {
        final int[] encoded = {71468832, 43425580, 8121116, 84851112, 69102116, 23142094, 43499423};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 435);
    }
    
    static String getString9() {
        final int[] encoded = {78535520, 8741116, 10907812, 1791112, 47158920, 20749522, 70436282, 61599423};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 599);
    }
}
