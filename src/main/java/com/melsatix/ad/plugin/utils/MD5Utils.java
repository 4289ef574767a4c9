/*
 * Hashes text with MD5 and prints the digest as a fixed-width lowercase hex string.
 */
package com.melsatix.ad.plugin.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as 32 hex digits, used to name downloaded files.
 */
public class MD5Utils {

    public static String md5(String text) {
        try {
            // The text is encoded as UTF-8 first, so the same characters give the same hash
            // whatever the device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the digest as unsigned, and %032x pads back the leading zeros
            // BigInteger drops; a digest starting 0x0a would otherwise print only 31 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5; the checked exception is rethrown unchecked so
            // that callers need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
