/*
 * Decodes label text on demand: every method passes its own int array and key to
 * StringDecoder.decode and returns that call's result directly. No method reads or writes shared
 * state, so call order does not matter, and the getters differ only in the literal data they pass.
 */
package com.ms.sdk.strings;

class LabelStrings
{
    static String getString0() {
        // Three-element arrays are the shortest input in this class, and the decoder still gets
        // the full array, not a slice.
        final int[] encoded = {12867665, 36949855, 44964484};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 571);
    }
    
    static String getString1() {
        final int[] encoded = {81324380, 66242190, 65331109};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 242);
    }
    
    static String getString2() {
        final int[] encoded = {82168760, 79011095, 67746630, 29742230, 684300, 37759945, 46888800};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 126);
    }
    
    static String getString3() {
        final int[] encoded = {91202216, 20881111, 96378824, 10007798, 93524404, 87192226, 56477665, 93938840, 77871100};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 196);
    }
    
    static String getString4() {
        final int[] encoded = {88124388, 65142200, 75871114, 47708808, 82476678, 40482190, 43975525, 37692200};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 309);
    }
    
    static String getString5() {
        final int[] encoded = {8864400, 90516630, 66438920, 10118856, 18405475, 99366612};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 405);
    }
    
    static String getString6() {
        final int[] encoded = {4632232, 2342210, 18961109, 50712202, 78959855, 75106594};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 0);
    }
    
    static String getString7() {
        final int[] encoded = {19657700, 7663315, 51621115, 62467749, 51778760, 1736696};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 556);
    }
    
    static String getString8() {
        final int[] encoded = {12383342, 14273351, 77847770};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 572);
    }
    
    static String getString9() {
        // The method name is the only handle to each array and key pair, so a getter can be
        // renamed or renumbered only together with its callers.
        final int[] encoded = {1728760, 12958760, 75614388, 36896612, 31862204, 84784380, 21073315, 94898880, 6714408, 50995555};
        return com.ms.sdk.strings.StringDecoder.decode(encoded, 448);
    }
}
