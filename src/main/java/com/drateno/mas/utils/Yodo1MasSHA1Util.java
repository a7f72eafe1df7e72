/*
 * Produces hex fingerprints: a digest of an arbitrary string rendered as unseparated hex, and a
 * digest of the app's own signing certificates rendered as hex byte pairs joined by a separator.
 * Each public method gets a MessageDigest by an adjusted algorithm name and hands the bytes to one
 * of two private hex formatters, each with its own lookup table. Failures are swallowed: the
 * string digest falls back to the input, the signature digest to null.
 */
package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayerActivity;
import com.drateno.mas.Yodo1MasLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Yodo1MasSHA1Util {
    private static final String TAG = "Yodo1MasSHA1Util";

    /**
     * Plain digit table for toHexString; index 0 to 15 gives the character for one half-byte.
     */
    private static final char UPPERCASE_HEX_DIGITS[] = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C',
            'D', 'E', 'F',};
    /**
     * Sixteen adjusted entries indexed by half-byte value; toHex concatenates two of them per
     * byte.
     */
    private static final String[] HEX_DIGITS = {UnityPlayerActivity.adjustValue("5E"), UnityPlayerActivity.adjustValue("5F"), UnityPlayerActivity.adjustValue("5C"), UnityPlayerActivity.adjustValue("5D"), UnityPlayerActivity.adjustValue("5A"), UnityPlayerActivity.adjustValue("5B"), UnityPlayerActivity.adjustValue("58"), UnityPlayerActivity.adjustValue("59"), UnityPlayerActivity.adjustValue("56"), UnityPlayerActivity.adjustValue("57"), UnityPlayerActivity.adjustValue("0F"), UnityPlayerActivity.adjustValue("0C"), UnityPlayerActivity.adjustValue("0D"), UnityPlayerActivity.adjustValue("0A"), UnityPlayerActivity.adjustValue("0B"), UnityPlayerActivity.adjustValue("08"),};

    /**
     * Null input returns null; if the algorithm is unavailable the stack trace is printed and the
     * original string is returned in place of a hash.
     */
    public static String MD5Encode(String origin) {
        if (origin == null) {
            return null;
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(UnityPlayerActivity.adjustValue("233458"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (md != null) {
            // getBytes() uses the platform default charset, so the digest of non-ASCII input
            // depends on that setting.
            return toHex(md.digest(origin.getBytes()));
        }
        return origin;
    }


    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(toHex(bytes[i]));
        }
        return sb.toString();
    }

    private static String toHex(byte b) {
        // Java bytes are signed; adding 256 maps -128..-1 to 128..255 so division and modulo give
        // indices 0..15, e.g. byte -85 becomes 171, giving d1 = 10 and d2 = 11.
        int n = b;
        if (n < 0) {
            n = n + 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * Returns null for a null context or on any exception from the package or algorithm lookup,
     * logging the exception message at debug level.
     */
    public static String getSHA1(Context context) {
        if (context == null) {
            return null;
        }
        String SHA1 = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            MessageDigest digester = MessageDigest.getInstance(UnityPlayerActivity.adjustValue("3D382C4C5F"));
            // All signatures feed one digester, so several signing certificates yield a single
            // combined digest; a null array leaves a digest computed over no input.
            if (signatures != null) {
                for (Signature sig : signatures) {
                    byte[] bytes = sig.toByteArray();
                    digester.update(bytes);
                }
            }
            byte[] digest = digester.digest();
            SHA1 = toHexString(digest);
        } catch (Exception e) {
            Yodo1MasLog.d(UnityPlayerActivity.adjustValue("371F090E5F2C06162126315C341A080B"),
                    UnityPlayerActivity.adjustValue("091519322620565F520B021F0E1C5B47") + e.getMessage());
        }
        return SHA1;
    }

    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 and 0x0f drops sign extension, so a negative byte such as 0xAB
            // (-85) gives 'A' then 'B' instead of a negative index.
            sb.append(UPPERCASE_HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(UPPERCASE_HEX_DIGITS[b[i] & 0x0f]);
            // The separator goes only between pairs, so n bytes give n pairs and n-1 separators.
            if (i < b.length - 1) {
                sb.append(UnityPlayerActivity.adjustValue("54"));
            }
        }
        return sb.toString();
    }

}
