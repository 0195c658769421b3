/*
 * Hashes strings with a chosen digest and returns the hash as lowercase hex. getSHA gets a
 * MessageDigest from getShaDigest, which falls back to SHA-1 when the requested digest is
 * unavailable or for any other constant, then hex-encodes the result with bytes2Hex.
 */
package com.mellevik.org.encryption;

import android.text.TextUtils;

import com.mellevik.org.enums.Algorithm;

import java.security.MessageDigest;
import java.util.Locale;

public class Encryptor {

    private  static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++) {
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            // Single-digit hex is zero-padded so each byte yields two characters: byte 10 gives
            // "a", which is written as "0a"; byte -1 masks to 255 and gives "ff".
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des.toLowerCase(Locale.ENGLISH);
    }

    public static String getSHA(String input,Algorithm algorithm)
    {
        // Null or empty input returns an empty string without hashing. Null is returned only when
        // no digest at all could be created.
        if(TextUtils.isEmpty(input)){
            return "";
        }
        MessageDigest digest = getShaDigest(algorithm);
        if(digest!=null) {
            digest.update(input.getBytes());
            return bytes2Hex(digest.digest());
        }
        return null;
    }

    private static MessageDigest getShaDigest(Algorithm algorithm){
        // A null algorithm makes this switch throw NullPointerException. SHA1 has no case and
        // reaches the SHA-1 default below.
        switch (algorithm){
            case SHA256:
                try {
                    return MessageDigest.getInstance("SHA-256");
                }catch(Exception ex){
                    try {
                        return  MessageDigest.getInstance("SHA-1");
                    }catch(Exception ex1){
                        return null;
                    }
                }

            case MD5:
                try {
                    return MessageDigest.getInstance("MD5");
                }catch(Exception ex){
                    try {
                        return MessageDigest.getInstance("SHA-1");
                    }catch(Exception ex1){
                        return null;
                    }
                }
        }
        try {
            return MessageDigest.getInstance("SHA-1");
        }catch(Exception ex){
            return null;
        }
    }
}
