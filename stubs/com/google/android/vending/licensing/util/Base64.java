// Stand-in for com.google.android.vending.licensing.util.Base64 (Google Play Licensing library): decode always fails, no decoder by project rule.
package com.google.android.vending.licensing.util;

public class Base64 {
    public static byte[] decode(String s) throws Base64DecoderException {
        // The library returns the decoded bytes here.
        throw new Base64DecoderException("decoding is not available");
    }
}
