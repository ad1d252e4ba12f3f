/*
 * Builds a device fingerprint string from hardware identifiers. getDeviceId joins a fixed "02"
 * prefix, a code from getStatusCode and the MD5 of the value getImei picks. getStatusCode calls
 * getImei again and also checks the Wi-Fi MAC, a GPS provider, the build serial and the model
 * name. Reads that need a permission check it through CommonUtil.checkPermission first and use an
 * empty string when it is not granted.
 */
package cn.jalvovio.visitor.device;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

public class DeviceInfo {

    public static String getDeviceId(android.content.Context context) {
        // getStatusCode yields 0 or 2 and md5 gives 32 hex digits, so the result is 35 characters:
        // "020" or "022" followed by the hash.
        return "02" + getStatusCode(context) + CommonUtil.md5(getImei(context));
    }


    protected static boolean hasValidSerial() {
        final String serialString = Build.SERIAL;
        // A serial counts as valid only when it is non-empty and is not the literal "unknown".
        boolean validSerial = !TextUtils.isEmpty(serialString) && !serialString.equals("unknown");
        return validSerial;
    }

    /**
     * Falls back from the telephony id (read only with READ_PHONE_STATE, and refused from Android 10
     * on) to Build.SERIAL, then to a fixed 32-zero string, so it never returns null or empty.
     */
    protected static String getImei(Context context) {
        String imei;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (CommonUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)){
            try {
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // Android 10 起即使有该权限也拒绝读取设备号
                imei = "";
            }
        }else {
            imei = "";
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Build.SERIAL;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "00000000000000000000000000000000";
        }
        return imei;
    }

    protected static int getStatusCode(Context context) {
        int rst = 0;
        try {
            String imei = DeviceInfo.getImei(context);
            String wifiMac = getMacAddress2(context);
            boolean hasGps = hasGpsProvider(context);
            boolean isValidSerial = hasValidSerial();
            String model = Build.MODEL;
            // All five checks must pass for code 0. Any single failure, such as a model name
            // containing "sdk" or no GPS provider, sets code 2. An exception from any read skips
            // both branches and leaves 0.
            if (!("000000000000000".equals(imei)) && !TextUtils.isEmpty(wifiMac) && hasGps && isValidSerial && !model.contains("sdk")) {
                rst |= 0;
            } else {
                rst |= 2;
            }
        } catch (Throwable ignored) {
        }

        return rst;
    }

    protected static String getMacAddress2(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac;
        // Without ACCESS_WIFI_STATE the MAC is empty, which alone makes getStatusCode return 2.
        // Exceptions thrown here end in getStatusCode's catch.
        if (CommonUtil.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)){
            mac = mWifiManager.getConnectionInfo().getMacAddress();
        }else{
            mac = "";
        }
        return mac;
    }


    /**
     * 检测设备是否有GPS功能
     */
    protected static boolean hasGpsProvider(Context context) {
        boolean hasGps = false;
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service or a null provider list counts as having no GPS.
        if (locMgr == null) {
            return false;
        }
        List<String> providers = locMgr.getAllProviders();
        if (providers == null) {
            return false;
        }
        hasGps = providers.contains(LocationManager.GPS_PROVIDER);
        return hasGps;
    }
}
