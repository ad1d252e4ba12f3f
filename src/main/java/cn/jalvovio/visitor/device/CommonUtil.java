/*
 * Helpers for the device id code: an MD5-to-lowercase-hex digest and a permission check that
 * reports false instead of throwing.
 */
package cn.jalvovio.visitor.device;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CommonUtil {

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. If the digest cannot be
     * made, the raw default-charset bytes of str are hex-encoded instead, so the output length
     * then follows the input.
     */
    protected static String md5(final String str) {
        byte[] bytes = str.getBytes();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(str.getBytes("UTF-8"));
        } catch (Throwable ignored) {
        }
        StringBuilder md5StrBuff = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int value = b & 0xFF;
            // Masking gives 0..255, and values under 16 get a leading zero so each byte yields
            // exactly two digits: 0x0A gives "0a", -1 gives "ff".
            if (value < 16) {
                md5StrBuff.append("0");
            }
            md5StrBuff.append(Integer.toHexString(value));
        }
        return md5StrBuff.toString();
    }

    /**
     * 检测指定name的权限是否可用
     *
     * @param name 权限名
     * @return true 可用，false 不可用
     */
    public static boolean checkPermission(Context context, String name) {
        // Stays false unless the check reports granted; any throwable from the check also leaves
        // it false.
        boolean accessible = false;
        try {
            int hasPerm = context.checkCallingOrSelfPermission(name);
            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                accessible = true;
            }

        } catch (Throwable ignored) {
        }
        return accessible;

    }

}
