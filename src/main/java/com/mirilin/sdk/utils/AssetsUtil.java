/*
 * Reads text assets: a plugin's JavaScript file, and the app id from data/dcloud_control.xml. Both
 * methods take the whole asset as available() bytes read in one call and decode it with the
 * default charset. Both log failures and close the stream in finally.
 */
package com.mirilin.sdk.utils;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {
    /**
     * 根据插件名称，读取对应的js文件内容
     */
    public static String getJsContent(AssetManager assetManager, String pluginName) {
        InputStream inputStream = null;
        String resultStr = "";
        try {
            // The path is pluginJs/<pluginName>.js; if it is missing or unreadable, the empty
            // string is returned.
            inputStream = assetManager.open("pluginJs/" + pluginName + ".js");
            // 获取文件的字节数
            int lenght = inputStream.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            inputStream.read(buffer);
            resultStr = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultStr;
    }

    public static String getWebAppName(AssetManager assetManager) {
        InputStream inputStream = null;
        String resultStr = "";
        try {
            inputStream = assetManager.open("data/dcloud_control.xml");
            // 获取文件的字节数
            int lenght = inputStream.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            inputStream.read(buffer);
            resultStr = new String(buffer);
            // Takes the text between the first appid=" and the next quote, so appid="demo" gives
            // "demo". With no appid attribute the index access throws, and the method returns
            // whatever resultStr holds: the whole file text, or empty if the open failed.
            String appId = resultStr.split("appid=\"")[1];
            appId = appId.substring(0, appId.indexOf("\""));
            return appId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultStr;
    }

    public static void changeWebAppUrl(AssetManager assetManager) {
    }
}
