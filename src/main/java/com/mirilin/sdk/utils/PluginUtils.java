/*
 * Registers custom JavaScript APIs with the DCloud SDK, pairing each native feature class with the
 * JS source read from its asset.
 */
package com.mirilin.sdk.utils;

import android.content.res.AssetManager;

import io.dcloud.feature.internal.sdk.SDK;

public class PluginUtils {
    /**
     * 注册插件
     */
    public static void regPluginApi(AssetManager assetManager, String clazzName, String pluginName) {
        // A missing or unreadable asset yields an empty script, which is still registered.
        String jsContent = AssetsUtil.getJsContent(assetManager, pluginName);
        SDK.registerJsApi(pluginName, clazzName, jsContent);
    }

    /**
     * 所有的app里面新增的api定义都在这里处理
     */
    public static void requestAllCustomFeature(AssetManager assetManager) {
        // Three features are registered, each a class in com.mirilin.sdk.webview paired with its
        // asset name.
        regPluginApi(assetManager, "com.mirilin.sdk.webview.PermissionFeature", "PermissionUtil");
        regPluginApi(assetManager, "com.mirilin.sdk.webview.LaunchPrivaRoFeature", "LaunchPrivaRoUtil");
        regPluginApi(assetManager, "com.mirilin.sdk.webview.LaunchMiniProFeature", "LaunchMiniPro");
    }


}
