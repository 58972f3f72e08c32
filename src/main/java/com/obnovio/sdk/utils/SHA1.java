/*
 * Hashes the given bytes with SHA-1 and hex-encodes the 20-byte digest through AESUtils.hex.
 */
package com.obnovio.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 as lowercase hex.
 */
public class SHA1 {

    public String getDigestOfString(byte[] bytes) {
        try {
            return AESUtils.hex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // The Java platform must always provide SHA-1, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
