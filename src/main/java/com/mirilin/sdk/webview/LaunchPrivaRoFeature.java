/*
 * Bridges two script calls to the TaskClientManager singleton. initPrivaRo stores a profile id and
 * a channel code. launchPrivaRo passes only the web view's context to jumpToTask, so any ids it
 * uses come from an earlier initPrivaRo call.
 */
package com.mirilin.sdk.webview;

import com.privaro.manager.TaskClientManager;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class LaunchPrivaRoFeature extends StandardFeature {

    public void initPrivaRo(IWebview webView, JSONArray parmas){
        String profileId = parmas.optString(0);
        if (profileId == null)
            profileId = parmas.optInt(0)+"";

        String channelCode = parmas.optString(1);

        TaskClientManager.getInstance().setProfileId(profileId,channelCode);
    }

    public void launchPrivaRo(IWebview webView, JSONArray parmas){
        TaskClientManager.getInstance().jumpToTask(webView.getContext());
    }

}
