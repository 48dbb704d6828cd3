/*
 * Hashes bytes with MD5 and formats the digest as hex.
 */
package cn.weldanor.xuehuiyi.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * The MD5 digest of the bytes as 32 lower-case hex digits.
     */
    public static String getMD5(byte[] source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte unsigned: -1 becomes 255, printed as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null source, yields null instead of an exception.
            return null;
        }
    }
}
