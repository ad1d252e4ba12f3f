/*
 * Minimal IFeature implementation: init and dispose do nothing, and execute answers only the
 * action "test" with a fixed wrapped string, returning null for every other action.
 */
package com.mirilin.sdk.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature
{
    @Override
    public void init(AbsMgr mgr, String name)
    {
    }

    @Override
    public String execute(IWebview webview, String action, String[] args)
    {

        if("test".equals(action)){
            return JSUtil.wrapJsVar("xxxxxxxxxx");
        }
        return null;
    }

    @Override
    public void dispose(String name)
    {

    }



}
