/*
 * Independent string helpers; only isNewVersion combines others here, reading the installed
 * versionName and comparing it part by part through compareVersion and versionPart.
 */
package com.galrilix.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobilePh(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** Masks the middle four digits: 13812341234 gives 138****1234. Shorter text is returned as is. */
    public static String hideMobilePh(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three characters and everything from index 7, so a 12-character
        // "138123412345" gives "138****12345".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** Whether version (dotted numbers, e.g. "1.2.10") is newer than the installed versionName. */
    public static boolean isNewVersion(Context context, String version) {
        if (isEmpty(version)) {
            return false;
        }
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // A null installed versionName compares as "", which reads as all zeros, so any version
        // with a non-zero part counts as newer.
        return compareVersion(version, current == null ? "" : current) > 0;
    }

    private static int compareVersion(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so
        // "1.2.10" is newer than "1.2.9".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0;
            long y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        // Non-digits are dropped from each part, so "2-beta" reads as 2 and "rc" as 0; a run of
        // more than 19 digits overflows long and parseLong throws NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so negative bytes print
                // as two hex digits, e.g. -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Price text "￥12.50" with the integer part at bigSp and the sign, "." and decimals at smallSp.
     */
    public static CharSequence getPriceStr(Context context, String price, int bigSp, int smallSp) {
        String text = "￥" + price;
        int dot = text.indexOf('.');
        // Without a dot, the large span runs to the end. For example, price "12.50" gives "￥12.50"
        // with the dot at 3: the sign (0 to 1) is small, "12" (1 to 3) is large and ".50" (3 to 6)
        // is small.
        int end = dot >= 0 ? dot : text.length();
        // Sizes are given in sp, scaled by scaledDensity and rounded, because AbsoluteSizeSpan
        // built this way takes pixels.
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan((int) (smallSp * scaled + 0.5f)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan((int) (bigSp * scaled + 0.5f)), 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (end < text.length()) {
            span.setSpan(new AbsoluteSizeSpan((int) (smallSp * scaled + 0.5f)), end, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
