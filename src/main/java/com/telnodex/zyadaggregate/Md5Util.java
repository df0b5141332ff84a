/*
 * Converts bytes to and from lowercase hex text and computes MD5 digests rendered as 32 lowercase
 * hex characters. The input can be a string's UTF-8 bytes, the decoded bytes of Base64 text, or a
 * file's contents. Each digest method passes its MessageDigest output through
 * byteArrayToHexString. The class keeps no state beyond a constant digit table, so its methods can
 * be called in any order.
 */
package com.telnodex.zyadaggregate;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {

    private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Each byte becomes exactly two hex digits, so the output is twice the input length, and an
     * empty array gives an empty string.
     */
    public static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            int temp = b[i];

            // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which gives "ff"
            // instead of a negative table index.
            if (temp < 0) {
                temp += 256;
            }
            // High nibble first, then low nibble: 171 gives d1=10 and d2=11, appended as "ab".
            int d1 = temp / 16;
            int d2 = temp % 16;
            resultSb.append(HEX_DIGITS[d1] + HEX_DIGITS[d2]);
        }
        return resultSb.toString();
    }


    /**
     * Returns null for odd-length input and an empty array for an empty string; letters may be in
     * either case because each character is lowercased first.
     */
    public static byte[] hexStringtoByteArray(String hexString) {
        byte b[];
        char c1, c2;

        if (hexString.length() % 2 != 0) {
            return null;
        }
        int len = hexString.length() / 2;
        b = new byte[len];
        for (int i = 0; i < hexString.length()-1; i+=2) {
            c1 = hexString.charAt(i);
            c2 = hexString.charAt(i+1);
            byte c = 0x00;
            c1 = Character.toLowerCase(c1);//把字符变成小写字符
            c2 = Character.toLowerCase(c2);
            // Characters up to '9' are taken as digits; anything above is read as a letter counted
            // from 'a', so 'c' becomes 12.
            if (c1 <= '9') {
                c1 -= '0';
            }else {
                c1 -= 'a';
                c1 += 10;
            }
            // Compound assignment narrows to byte, so "c8" puts 12 in the high four bits and adds
            // 8, giving 0xC8, which is stored as -56.
            c |= (c1<<4);
            if (c2 <= '9') {
                c2 -= '0';
                c += c2;
            }else {
                c2 -= 'a';
                c2 += 10;
                c += c2;
            }
            if (c > 0x7f) {
                c -= 256;
            }
            b[i/2] = c;
        }
        return b;
    }


    /**
     * Hashes the UTF-8 bytes of origin; any exception is swallowed, and a null origin makes new
     * String throw, so null comes back.
     */
    public static String encode(String origin) {
        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            resultString = Md5Util.byteArrayToHexString(messageDigest
                    .digest(resultString.getBytes("UTF-8")));
        } catch (Exception ex) {

        }
        return resultString;
    }

    /**
     * The digest covers the decoded bytes, not the Base64 text; the decode sits outside the try,
     * so decode errors reach the caller, while digest errors return null.
     */
    public static String encodeBase64String(String data) {

        byte[] b1 = Base64.decode(data, Base64.DEFAULT);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return Md5Util.byteArrayToHexString(messageDigest
                    .digest(b1));
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Returns an empty string for a null file or for any exception while opening, reading or
     * hashing.
     */
    public static String encode(File file) {

        if (file == null)
            return "";

        MessageDigest messageDigest;
        FileInputStream in = null;
        String result = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[1024];
            // Reads 1024-byte chunks until read returns -1, feeding each chunk to the digest so
            // the whole file never sits in memory.
            for (;;) {
                int len = in.read(buf);
                if (len > 0) {
                    messageDigest.update(buf, 0, len);
                } else {
                    break;
                }
            }
            result = byteArrayToHexString(messageDigest.digest());
        } catch (Exception ex) {
            result = "";
        } finally {
            // The stream is closed on both success and failure paths, and errors from close are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        return result;

    }
}
