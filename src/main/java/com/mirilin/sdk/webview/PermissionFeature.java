/*
 * Script-facing permission actions that defer to the host activity. permissionState reads a state
 * string synchronously through PermissionUtil and returns it wrapped as a JS value.
 * requestPermissions and requestSetting cast the web view's activity to SDK_WebApp and let it
 * carry out the request, passing along the web view and the caller's permission id.
 */
package com.mirilin.sdk.webview;

import android.util.Log;

import com.mirilin.sdk.utils.PermissionUtil;
import com.mirilin.xinji.SDK_WebApp;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

import java.util.Arrays;

public class PermissionFeature extends StandardFeature {


    public String permissionState(IWebview iWebview, JSONArray params) {
        String permissionID = params.optString(0);
        String state = PermissionUtil.getPermissionState(iWebview.getActivity(), permissionID);
        return JSUtil.wrapJsVar(state);
    }

    public void requestPermissions(IWebview iWebview, JSONArray params) {
        String permissionID = params.optString(0);
        JSONArray jsonPermissions = params.optJSONArray(1);
        // Copies the JSON array of permission names element by element into a String array,
        // because the activity method takes String[].
        int size = jsonPermissions.length();
        String[] strPermisssions = new String[size];
        for (int i = 0; i < size; i++) {
            strPermisssions[i] = jsonPermissions.optString(i);
        }
        Log.d("rePermissions--111--", Arrays.toString(strPermisssions));
        // The cast holds only when the page runs inside SDK_WebApp; any other host activity throws
        // ClassCastException here and in requestSetting.
        SDK_WebApp activity = (SDK_WebApp) iWebview.getActivity();
        activity.requestPermissions(iWebview, permissionID, strPermisssions);

    }

    public void requestSetting(IWebview iWebview, JSONArray params) {
        String permissionID = params.optString(0);
        ((SDK_WebApp) iWebview.getActivity()).GoToAppSetting(iWebview, permissionID);

    }
}
