/*
 * Robolectric tests of SDK_WebApp and of the plugins its page calls. launch sets the activity up
 * and takes the root view inside android.R.id.content; its first child is the web view and its
 * second, while shown, the splash. exec calls the __dcloud interface as the page would and returns
 * the synchronous answer. lastCallback reads asynchronous answers back from the last JavaScript
 * the activity evaluated. setUp starts ServiceServer before each test, so start-up logins have a
 * server to reach.
 */
package com.mirilin.xinji;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.privaro.TaskShowActivity;
import com.privaro.TestSupport;
import com.privaro.utils.CacheManager;

import io.dcloud.feature.internal.sdk.WebApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import servicestub.ServiceServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDK_WebAppTest {
    private static final String CAMERA = android.Manifest.permission.CAMERA;
    private static final String START_PAGE = "file:///android_asset/apps/xinji/www/index.html";

    private ActivityController<SDK_WebApp> controller;
    private SDK_WebApp activity;
    private ViewGroup rootView;
    private WebView webView;

    @Before
    public void setUp() {
        // The server listens on the port named by the http.proxyPort system property.
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
    }

    private void launch(Intent intent) {
        // Each call replaces controller, activity and the cached views, so after a second launch
        // only the newer activity is checked.
        controller = Robolectric.buildActivity(SDK_WebApp.class, intent).setup();
        activity = controller.get();
        // This cast chain requires the content view's first child to be a ViewGroup holding the
        // web view at index 0. A layout change there breaks every test.
        rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) rootView.getChildAt(0);
    }

    private void launch() {
        launch(new Intent(RuntimeEnvironment.getApplication(), SDK_WebApp.class));
    }

    /** The page's call window.__dcloud.exec(plugin, action, JSON.stringify(args)). */
    private String exec(String plugin, String action, String jsonArgs) {
        // The interface object is taken from the shadow and called on the test thread, without
        // going through the page.
        return ((WebApp) shadowOf(webView).getJavascriptInterface("__dcloud")).exec(plugin, action, jsonArgs);
    }

    /** Arguments of the last window.__dcloudBridge.callback(id, data, status, keep) run in the page. */
    private JSONArray lastCallback() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "window.__dcloudBridge.callback(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(");"));
        // The trailing ");" is stripped and the rest is wrapped in brackets, so the arguments
        // parse as a JSON array read by index. For example,
        // window.__dcloudBridge.callback("cb0","",1); becomes ["cb0","",1].
        return new JSONArray("[" + js.substring(prefix.length(), js.length() - 2) + "]");
    }

    private void assertCallback(String id, String data, int status) throws Exception {
        JSONArray cb = lastCallback();
        assertEquals(id, cb.getString(0));
        assertEquals(data, cb.getString(1));
        assertEquals(status, cb.getInt(2));
    }

    private String launchArgs() {
        // The launch arguments travel as the arguments query parameter of the start page URL.
        return Uri.parse(webView.getUrl()).getQueryParameter("arguments");
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Fails the test when TestSupport.waitFor gives up, instead of returning false to the
        // caller.
        assertTrue(TestSupport.waitFor(done));
    }

    // A2: splash, web app under it shown when the page finishes, JS APIs injected, closeSplash, bars, stop.
    @Test
    public void mainScreenHostsWebApp() {
        launch();
        // The push activity is registered with PushManager during activity start-up.
        assertSame(GTOV_Activity.class, PushManager.getInstance().getPushActivity());
        assertEquals(2, rootView.getChildCount());
        View splash = rootView.getChildAt(1);
        assertTrue(webView.getUrl().startsWith(START_PAGE + "?"));
        assertEquals("", launchArgs());
        // The web view stays invisible under the splash until its page finishes.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        activity.closeSplash();
        // At 999 ms the splash is still there, and one more millisecond removes it, so closeSplash
        // removes the splash exactly one second after it is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertSame(splash, rootView.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(-1, rootView.indexOfChild(splash));

        // Robolectric never loads the page, so the finish callback is invoked by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // All three plugin APIs must be in the last evaluated script, so they are injected in a
        // single evaluation.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        for (String api : new String[]{"window.PermissionUtil", "window.LaunchPrivaRoUtil", "window.LaunchMiniPro"}) {
            assertTrue(api, js.contains(api));
        }

        // Only these three bits are compared, so other flags on the decor view do not affect the
        // result.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decor = activity.getWindow().getDecorView();
        activity.hideBar();
        assertEquals(immersive, decor.getSystemUiVisibility() & immersive);
        activity.showBar();
        assertEquals(0, decor.getSystemUiVisibility() & immersive);

        // After destroy, the web view is detached from the root view.
        controller.pause().stop().destroy();
        assertEquals(-1, rootView.indexOfChild(webView));
    }

    // A2: launch args are "pushMsg:<payload>" before the intent's data URI.
    @Test
    public void launchArgsPreferPushMessageOverDataUri() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDK_WebApp.class)
                .setData(Uri.parse("xinji://open?page=diet"));
        // The extra goes on a copy, so the second launch uses the original intent without pushMsg.
        launch(new Intent(intent).putExtra("pushMsg", "{\"id\":7}"));
        // When pushMsg is present, it is passed with a "pushMsg:" prefix and the data Uri is
        // ignored. Without it, the data Uri string itself is passed.
        assertEquals("pushMsg:{\"id\":7}", launchArgs());
        launch(intent);
        assertEquals("xinji://open?page=diet", launchArgs());
    }

    // A3: permissionState -> authorized / notdeny / undetermined.
    @Test
    public void permissionStateFollowsGrantAndRationale() {
        launch();
        String args = "[\"" + CAMERA + "\"]";
        // Answers come back JSON-encoded, hence the quotes. Not granted and no rationale reads as
        // undetermined, a rationale as notdeny, and a grant as authorized whatever the rationale.
        assertEquals("\"undetermined\"", exec("PermissionUtil", "permissionState", args));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals("\"notdeny\"", exec("PermissionUtil", "permissionState", args));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertEquals("\"authorized\"", exec("PermissionUtil", "permissionState", args));
    }

    // A4: all already granted -> {"ok":true}.
    @Test
    public void requestPermissionsGranted() throws Exception {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The arguments are the callback id and the permission list. Permissions already granted
        // are answered with status 1 without any system request.
        exec("PermissionUtil", "requestPermissions", "[\"cb0\",[\"" + CAMERA + "\"]]");
        assertCallback("cb0", "{\"ok\":true}", 1);
    }

    // A4: the system asks; denied -> code 0, denied for good (no rationale) -> code 1.
    @Test
    public void requestPermissionsDeniedAndDeniedForGood() throws Exception {
        // Both denial cases answer with status 2; only the code differs.
        deny(true, "{\"code\":0,\"message\":\"用户拒绝\"}");
        deny(false, "{\"code\":1,\"message\":\"用户拒绝且不再询问\"}");
    }

    private void deny(boolean rationale, String expected) throws Exception {
        launch();
        exec("PermissionUtil", "requestPermissions", "[\"cb0\",[\"" + CAMERA + "\"]]");
        // The request code is taken from the recorded request, so the result reaches the matching
        // handler.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // The rationale is set only after the request, as the system does after a denial. True
        // gives code 0 and false gives code 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertCallback("cb0", expected, 2);
    }

    // A4: an interrupted request (empty arrays) is no success -> code 0.
    @Test
    public void requestPermissionsInterrupted() throws Exception {
        launch();
        exec("PermissionUtil", "requestPermissions", "[\"cb0\",[\"" + CAMERA + "\"]]");
        // Empty arrays, as a cancelled request yields, count as a denial with code 0, not as all
        // granted.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        assertCallback("cb0", "{\"code\":0,\"message\":\"用户拒绝\"}", 2);
    }

    // A5: requestSetting opens the app's settings page; its result answers OK.
    @Test
    public void requestSettingOpensAppSettings() throws Exception {
        launch();
        exec("PermissionUtil", "requestSetting", "[\"cb0\"]");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        // The settings Uri is "package:" followed by the application id.
        assertEquals(Uri.parse("package:com.mirilin.xinji"), started.intent.getData());
        // Even a cancelled result answers with empty data and status 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertCallback("cb0", "", 1);
    }

    // A6: initPrivaRo caches the token and logs in as that profile; launchPrivaRo opens the task screen.
    @Test
    public void initAndLaunchPrivaRo() throws Exception {
        launch();
        final CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication(), "TASK_SDK2.0");
        // The start-up login is awaited first so that it cannot overwrite the profile set next.
        waitFor(() -> !cache.read("cache_profile_id", "").isEmpty()); // the app start's own login
        // The arguments are the profile id, then the token. The token is cached at once, and the
        // login as 20001 finishes in the background.
        exec("LaunchPrivaRoUtil", "initPrivaRo", "[\"20001\",\"xinji\"]");
        assertEquals("xinji", cache.read("cache_token", ""));
        waitFor(() -> "20001".equals(cache.read("cache_profile_id", "")));

        // With no arguments, launchPrivaRo only starts TaskShowActivity.
        exec("LaunchPrivaRoUtil", "launchPrivaRo", "[]");
        assertEquals(TaskShowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // A7: WeChat missing -> toast.
    @Test
    public void launchMiniProWithoutWeChatToasts() {
        launch();
        // Robolectric has no such app installed, so the not-installed toast is expected instead of
        // any launch.
        exec("LaunchMiniPro", "launchMiniPro", "[\"gh_000000000000\",\"\"]");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    // A8: WebViewMode test -> the wrapped value; another action -> null.
    @Test
    public void webViewModeFeature() {
        launch();
        // The test action returns its value JSON-encoded. Any other action makes exec return null.
        assertEquals("\"xxxxxxxxxx\"", exec("WebViewMode", "test", "[]"));
        assertNull(exec("WebViewMode", "other", "[]"));
    }
}
