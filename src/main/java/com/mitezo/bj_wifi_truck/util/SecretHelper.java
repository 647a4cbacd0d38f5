/*
 * Computes HMAC-SHA1 with the standard javax.crypto Mac, taking key and value as UTF-8 bytes; the
 * 20-byte result becomes 40 hex characters.
 */
package com.mitezo.bj_wifi_truck.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecretHelper {

    /** HmacSHA1(key, value)，小写十六进制 */
    public static String getHmacSHA1(String key, String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
                // For a negative byte %02x prints its unsigned value, so (byte) -1 becomes ff and
                // every byte takes exactly two characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
