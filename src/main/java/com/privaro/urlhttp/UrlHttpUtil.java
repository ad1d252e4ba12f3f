/*
 * Static entry points for HTTP calls, each of which only forwards its arguments down a chain of
 * overloads until one builds a RequestUtil and calls execute() on it. The file download path runs
 * getFile to getFileWithParams to getFileWithHeaders to get, filling absent params and headers
 * with null; postWithParams ends in post, while uploads and body requests end in their own
 * RequestUtil constructors.
 */
package com.privaro.urlhttp;

import java.io.File;
import java.util.Map;

/**
 * 联网请求
 */
public class UrlHttpUtil {

    public static void getFile(String url, CallBackUtil.CallBackFile helper) {
        getFileWithParams(url, null, helper);
    }

    public static void uploadFile(String url, File file, String type, String fileName, Map<String, String> map, CallBackUtil helper) {
        uploadFileWithHeaders(url, file, type, fileName, map, null, helper);
    }

    public static void uploadFileWithHeaders(String url, File file, String type, String fileName, Map<String, String> map, Map<String, String> heads, CallBackUtil helper) {
        // The two null arguments sit between the file and the type, so keep this argument order in
        // step with the RequestUtil constructor.
        new RequestUtil(url, file, null, null, type, fileName, map, heads, helper).execute();
    }

    public static void requestWithBody(String url, String body, CallBackUtil helper) {
        requestWithBodyAndParams(url, body, null, helper);
    }

    public static void requestWithBodyAndParams(String url, String body, Map<String, String> map, CallBackUtil helper) {
        new RequestUtil(url, body, map, helper).execute();
    }

    public static void getFileWithParams(String url, Map<String, String> map, CallBackUtil.CallBackFile helper) {
        getFileWithHeaders(url, map, null, helper);
    }

    public static void postWithParams(String url, Map<String, String> map, CallBackUtil helper) {
        post(url, map, null, helper);
    }

    public static void getFileWithHeaders(String url, Map<String, String> map, Map<String, String> heads, CallBackUtil.CallBackFile helper) {
        get(url, map, heads, helper);
    }

    public static void get(String url, final Map<String, String> map, final Map<String, String> heads, CallBackUtil helper) {
        // Also reached by the file download chain, since a CallBackUtil.CallBackFile is passed
        // here where a CallBackUtil is expected.
        new RequestUtil("GET", url, map, heads, helper).execute();
    }

    public static void post(String url, final Map<String, String> map, final Map<String, String> heads, CallBackUtil helper) {
        new RequestUtil("POST", url, map, heads, helper).execute();
    }

}
