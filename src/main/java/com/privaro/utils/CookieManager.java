/*
 * Gathers device, app and session details into cookie values for a backend domain. setApp must run
 * first to supply the Context and app id that the other lookups depend on. createCookie joins the
 * values into one header string, while synCookies writes them one by one into the WebView cookie
 * store; the two differ in key names and in which fields they include. The helper getters read
 * Build fields and package metadata and URL-encode device strings.
 */
package com.privaro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import cn.jalvovio.visitor.VisitorId;

import com.privaro.manager.MiaoPrivaRoManager;

import java.net.URLEncoder;

/**
 * 缓存cookie
 */
public class CookieManager {

    /**
     * The single shared instance; its context and app id stay null until setApp is called.
     */
    private static CookieManager instance;
    private String appid;
    private Context mContext;

    // %s - Android系统版本号, %s - 型号, %s - 品牌, %s - 系统版本增量
    private final String LOCALUSERAGENT = "Dalvik/2.1.0 (Linux; U; Android %s; %s %s/%s";

    private CookieManager() {
    }

    public static CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    /**
     * Fills the format's four slots with the OS release, then the model, brand and incremental
     * build, the last three URL-encoded; an empty model becomes "unknown".
     */
    private String getUserAgent() {

        // 模拟 Dalvik 的 User-Agent
        String model = Build.MODEL;
        if (TextUtils.isEmpty(Build.MODEL)) {
            model = "unknown";
        }
        return String.format(LOCALUSERAGENT, Build.VERSION.RELEASE,
                URLEncoder.encode(model), URLEncoder.encode(Build.BRAND),
                URLEncoder.encode(Build.VERSION.INCREMENTAL));

    }

    /**
     * Each pair ends with a semicolon, including the last, giving text like
     * gid=...;appid=...;...;mfov=...; with plat fixed at 1. Values are appended as they are, so a
     * null from any getter appears as the text "null".
     */
    public String createCookie() {


        StringBuilder sb = new StringBuilder();
        sb.append("gid");
        sb.append("=");
        sb.append(VisitorId.getVisitorId(mContext));
        sb.append(";");
        sb.append("appid");
        sb.append("=");
        sb.append(this.appid);
        sb.append(";");
        sb.append("profileid");
        sb.append("=");
        sb.append(MiaoPrivaRoManager.getInstance().getProfileId());
        sb.append(";");
        sb.append("token");
        sb.append("=");
        sb.append(MiaoPrivaRoManager.getInstance().getToken());
        sb.append(";");
        sb.append("plat");
        sb.append("=");
        sb.append(1);
        sb.append(";");
        sb.append("sver");
        sb.append("=");
        sb.append(getAppVersion());
        sb.append(";");
        sb.append("sys");
        sb.append("=");
        sb.append(getOSname());
        sb.append(";");
        sb.append("sysver");
        sb.append("=");
        sb.append(getOSversion());
        sb.append(";");
        sb.append("pn");
        sb.append("=");
        sb.append(getAppMetaData()); // 渠道名
        sb.append(";");
        sb.append("mfo");
        sb.append("=");
        sb.append(getShengChanChangShang());
        sb.append(";");
        sb.append("mfov");
        sb.append("=");
        sb.append(getMobileModelName());
        sb.append(";");
        // cookie 含有 token，不写入日志
        Log.d("CookieUtil", "createCookie");
        return sb.toString();
    }

    /**
     * 获取渠道名
     */
    public String getAppMetaData() {
        // Returns null when the package manager, the application info or the metadata bundle is
        // absent, or when the metadata key is not set.
        String channelName = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData
                                .getString("COUNTLYSDK_CHANNEL");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }


    /**
     * 获取当前应用版本
     */
    public String getAppVersion() {
        String versionCode = "";
        // Without a context this returns null, while a failed package lookup returns an empty
        // string.
        if (mContext == null) {
            Log.e("TaskDeviceUtil", "TaskDeviceUtil is not new class");
            return null;
        }
        try {
            //取得包信息
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // The cookie carries the integer versionCode, not the version name.
            versionCode = packageInfo.versionCode + "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取手机型号名
     */
    public String getMobileModelName() {
        String modelName = null;
        if (TextUtils.isEmpty(Build.MODEL)) {
            modelName = "unknown";
        } else {
            // The single-argument encode uses the platform default charset and turns spaces into
            // '+', so "Pixel 7" becomes "Pixel+7".
            modelName = URLEncoder.encode(Build.MODEL);
        }
        return modelName;
    }

    public String getOSname() {
        return "android";
    }

    public String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取生产厂商
     */
    public String getShengChanChangShang() {
        String manufacturer = null;
        if (TextUtils.isEmpty(Build.MODEL)) {
            manufacturer = "unknown";
        } else {
            manufacturer = URLEncoder.encode(Build.MANUFACTURER);
        }
        return manufacturer;
    }

    /**
     * Besides keeping the context and app id for later calls, this persists the app id under
     * "cache_appid" in the "TASK_SDK2.0" cache file.
     */
    public void setApp(Context context, String appid) {
        this.mContext = context;
        this.appid = appid;
        CacheManager.getInstance(mContext, "TASK_SDK2.0").save("cache_appid", appid);
    }

    public void synCookies() {
        try {
            // createInstance must come before CookieSyncManager.getInstance(), which the final
            // sync step needs.
            CookieSyncManager.createInstance(mContext);
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                    .getInstance();
            cookieManager.setAcceptCookie(true);
            // Each setCookie call adds one name=value pair for the same domain; this method uses
            // profile_id where createCookie uses profileid, and it omits sysver.
            cookieManager.setCookie(".service.example",
                    "gid=" + VisitorId.getVisitorId(mContext));
            cookieManager.setCookie(".service.example",
                    "appid=" + appid);
            cookieManager
                    .setCookie(".service.example", "plat=1");
            cookieManager.setCookie(".service.example", "pn="
                    + getAppMetaData());
            cookieManager.setCookie(".service.example", "mfo="
                    + getShengChanChangShang());
            cookieManager.setCookie(".service.example", "mfov="
                    + getMobileModelName());
            cookieManager.setCookie(".service.example", "sver="
                    + getAppVersion());
            cookieManager.setCookie(".service.example", "sys="
                    + getOSname());
            cookieManager.setCookie(".service.example", "token="
                    + MiaoPrivaRoManager.getInstance().getToken());
            cookieManager.setCookie(".service.example", "profile_id="
                    + MiaoPrivaRoManager.getInstance().getProfileId());
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("cookie","sync cookie failed");
        }
    }

}
