/*
 * Checks TaskUrlActivity: it loads its url extra into the WebView, and its back button finishes
 * it. Its WebView never allows plain http content in a secure page. It leaves no loading dialog
 * showing after a redirect's page finishes.
 */
package com.privaro;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskUrlActivityTest {

    @Test
    public void showsTheUrlExtraAndBackButtonFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskUrlActivity.class)
                .putExtra("url", "http://api.service.example/page/third");
        TaskUrlActivity activity = Robolectric.buildActivity(TaskUrlActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.sdk_inside_webView);
        // The url extra is the first page loaded.
        assertEquals("http://api.service.example/page/third", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageWithTheBridgeLoadsNoPlainHttpIntoASecurePage() {
        // Built without a url extra; the mixed-content setting is checked no matter which page
        // loads.
        TaskUrlActivity activity = Robolectric.buildActivity(TaskUrlActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.sdk_inside_webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void redirectLeavesNoLoadingDialogOnceThePageFinishes() {
        WebView web = Robolectric.buildActivity(TaskUrlActivity.class).setup().get().findViewById(R.id.sdk_inside_webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two starts on different URLs and one finish on the last, as a redirect produces; every
        // dialog shown along the way must end up hidden.
        client.onPageStarted(web, "https://sdk.service.example/app/a", null);
        client.onPageStarted(web, "https://sdk.service.example/app/b", null);
        client.onPageFinished(web, "https://sdk.service.example/app/b");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
