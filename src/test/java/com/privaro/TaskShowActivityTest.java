/*
 * Checks TaskShowActivity's web screen after setup(): the cookies it syncs, its JsToJava bridge
 * named JSInterface, a fresh recorder output file and the default plan list page. A url extra
 * overrides that page, whether it comes through newIntent or the launch intent. Further tests
 * cover mixed-content blocking, loading dialogs after a redirect, and back-key handling. Each test
 * finds the WebView by R.id.sdk_inside_webView and inspects it through its Robolectric shadow.
 */
package com.privaro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privaro.audio.AudioManager;
import com.privaro.interfaces.JsToJava;
import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskShowActivityTest {

    /**
     * The page loaded when no url extra is given.
     */
    private static final String PLAN_LIST = "https://sdk.service.example/app/plan/planList";

    private static WebView webView(TaskShowActivity activity) {
        return activity.findViewById(R.id.sdk_inside_webView);
    }

    @Test
    public void startSyncsCookiesAttachesBridgePreparesRecorderAndLoadsPage() {
        // RECORD_AUDIO is granted before setup(), so the recorder can be prepared while the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The path from before the start lets the test prove that starting gave the recorder a new
        // output file.
        String recorderFileBefore = AudioManager.getInstance(null).getOutputPath();

        ActivityController<TaskShowActivity> controller = Robolectric.buildActivity(TaskShowActivity.class).setup();
        WebView web = webView(controller.get());

        // Robolectric's cookie store keeps the domain cookies under the domain they were set for.
        String cookies = CookieManager.getInstance().getCookie(".service.example");
        // The cookie string is the failure message, so a failure shows what was stored.
        assertTrue(cookies, cookies.contains("appid=ty_xjapp") && cookies.contains("plat=1"));
        assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") instanceof JsToJava);
        String recorderFile = AudioManager.getInstance(null).getOutputPath();
        assertNotEquals(recorderFileBefore, recorderFile);
        // The new path must name a file that really exists, not just a changed string.
        assertTrue(new File(recorderFile).isFile());
        assertEquals(PLAN_LIST, shadowOf(web).getLastLoadedUrl());

        // A running activity that gets a url extra loads it in the same WebView.
        controller.newIntent(new Intent().putExtra("url", "http://api.service.example/page/a"));
        assertEquals("http://api.service.example/page/a", shadowOf(web).getLastLoadedUrl());

        Intent withUrl = new Intent(RuntimeEnvironment.getApplication(), TaskShowActivity.class)
                .putExtra("url", "http://api.service.example/page/b");
        // A url in the launch intent replaces PLAN_LIST on first load.
        TaskShowActivity second = Robolectric.buildActivity(TaskShowActivity.class, withUrl).setup().get();
        assertEquals("http://api.service.example/page/b", shadowOf(webView(second)).getLastLoadedUrl());
    }

    @Test
    public void pageWithTheBridgeLoadsNoPlainHttpIntoASecurePage() {
        TaskShowActivity activity = Robolectric.buildActivity(TaskShowActivity.class).setup().get();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
    }

    @Test
    public void redirectLeavesNoLoadingDialogOnceThePageFinishes() {
        WebView web = webView(Robolectric.buildActivity(TaskShowActivity.class).setup().get());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two starts for a single finish, as a redirect produces, so one dialog per start must not
        // stay open.
        client.onPageStarted(web, PLAN_LIST, null);
        client.onPageStarted(web, PLAN_LIST, null);
        client.onPageFinished(web, PLAN_LIST);
        // Every dialog ever shown must be hidden once the page has finished.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void backKeyGoesPageBackThenFinishes() {
        // an earlier task screen whose page called js4back
        TaskShowActivity earlier = Robolectric.buildActivity(TaskShowActivity.class).setup().get();
        ((JsToJava) shadowOf(webView(earlier)).getJavascriptInterface("JSInterface")).js4back();
        // js4back finishes the screen whose page called it.
        assertTrue(earlier.isFinishing());
        TaskShowActivity activity = Robolectric.buildActivity(TaskShowActivity.class).setup().get();
        WebView web = webView(activity);
        // Two history entries give the page a step to go back to.
        shadowOf(web).pushEntryToHistory(PLAN_LIST);
        shadowOf(web).pushEntryToHistory("http://api.service.example/page/a");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press goes back in the page once and leaves the activity open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
