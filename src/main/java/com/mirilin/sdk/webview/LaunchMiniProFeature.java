/*
 * Exposes a script-callable launchMiniPro action that reads an app id and a path from the argument
 * array and passes both, with the application context, to LaunchMiniProUtils.
 */
package com.mirilin.sdk.webview;

import com.mirilin.sdk.utils.LaunchMiniProUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class LaunchMiniProFeature extends StandardFeature {

    public void launchMiniPro(IWebview webView, JSONArray parmas){
        String appId = parmas.optString(0);
        String path = parmas.optString(1);
        LaunchMiniProUtils.lanuchMiniPro(webView.getActivity().getApplicationContext(),appId,path);
    }

}
