package com.jalvafen.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class HashUtils {

    private HashUtils() {
        // Prevent instantiation
    }

    /**
     * Converts the given string to a SHA256 hash string
     *
     * @param   rawString String to be encoded
     *
     * @return  SHA256 hash, hex encoded, or null if hashing fails
     */
    public static String convertToSha256Hash(String rawString) {

        // A null input or an unavailable digest algorithm throws inside this block and yields
        // null, so callers must handle null.
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");
            byte[] array = md.digest(rawString.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xFF drops the sign extension, and OR-ing 0x100 forces three hex digits
            // so the leading "1" can be cut, keeping two digits per byte. For example, 0x0A
            // becomes "10a", which yields "0a".
            for (byte aByte : array)
                sb.append(Integer.toHexString((aByte & 0xFF) | 0x100).substring(1, 3));

            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
