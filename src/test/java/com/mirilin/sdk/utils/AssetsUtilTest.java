/*
 * Robolectric test of reading app assets through AssetsUtil: the web app name, and a plugin's JS
 * text, which is compared with the asset file read directly.
 */
package com.mirilin.sdk.utils;

import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AssetsUtilTest {

    // A14: the web app name from dcloud_control.xml; a plugin's JS text.
    @Test
    public void readsWebAppNameAndPluginJs() throws Exception {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        assertEquals("xinji", AssetsUtil.getWebAppName(assets));
        String js;
        // The file is read straight from pluginJs/, so getJsContent, given only the plugin name,
        // must return exactly the same decoded text.
        try (InputStream in = assets.open("pluginJs/LaunchMiniPro.js")) {
            js = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Equality alone would pass if both sides were the same wrong text, so the content is
        // checked separately.
        assertTrue(js.contains("window.LaunchMiniPro"));
        assertEquals(js, AssetsUtil.getJsContent(assets, "LaunchMiniPro"));
    }
}
