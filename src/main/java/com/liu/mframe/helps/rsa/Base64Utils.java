package com.liu.mframe.helps.rsa;

import android.util.Base64;

/**
 * Base64 text of key bytes and back, for CipherStrategy.
 */
public class Base64Utils {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
