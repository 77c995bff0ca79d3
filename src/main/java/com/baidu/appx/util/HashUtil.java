/*
 * Turns a byte array into its MD5 digest written as 32 lowercase hex characters.
 */
package com.baidu.appx.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static String hash(byte[] data) {
        try {
            // Signum 1 makes BigInteger read the digest as positive, and %032x restores any
            // leading zeros that the number form drops.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
