/*
 * Hashes a string's UTF-8 bytes with MD5 and returns two lowercase hex digits per byte (32 in
 * all), or null on any exception, a null input included.
 */
package talvetro.housead.utility;

import java.security.MessageDigest;

public class Utils {

    /** 小写十六进制 MD5；失败返回 null */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
