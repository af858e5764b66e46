// Stand-in for com.google.android.vending.licensing.util.Base64DecoderException (Google Play Licensing library).
package com.google.android.vending.licensing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(String s) {
        super(s);
    }
}
