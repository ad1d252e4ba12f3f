/*
 * Runs one activity under Robolectric to show what it looks like. start picks the activity and an
 * optional data Uri from system properties, sets the activity up and settles. It then replays page
 * start and finish on every web view, settles again, prints the visible texts and draws the decor
 * view into a PNG. pageUrls is filled by finishPages and read by printTexts, so the replay must
 * come before printing.
 */
package com.mirilin.xinji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import servicestub.ServiceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; the default test run leaves it out): opens one activity as the
 * host does, through the manifest's application class, with the service stand-in running, prints
 * the texts on its screen and writes a PNG of it. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    /** Each finished page's URL: a javascript: URL that its client then loads is no page, as on a device. */
    private static final Map<WebView, String> pageUrls = new HashMap<>();

    /** Before the application is made, so that its start-up login reaches the stand-in. */
    @BeforeClass
    public static void startService() {
        // The server listens on the http.proxyPort port, or 18080 when that property is unset.
        ServiceServer.start(Integer.getInteger("http.proxyPort", 18080));
    }

    @Test
    public void start() throws Exception {
        // start.activity names the class to open, for example
        // -Dstart.activity=com.mirilin.xinji.ADActivity. start.data gives an optional Uri.
        String name = System.getProperty("start.activity", SDK_WebApp.class.getName());
        String data = System.getProperty("start.data", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        // Only a non-empty data Uri turns the intent into ACTION_VIEW.
        if (!data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // The first settle lets start-up requests answer and web views get their URLs before the
        // page callbacks are replayed.
        settle();
        View root = activity.getWindow().getDecorView();
        finishPages(root);
        // The second settle runs the work that the page-finished callbacks posted.
        settle();

        System.out.println("== " + name + (data.isEmpty() ? "" : " " + data));
        printTexts(root, "");
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        // Each side is at least 1, because Bitmap.createBitmap rejects a zero size, which a root
        // that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /** Lets the main looper and the app's background requests run for a few seconds. */
    private static void settle() throws InterruptedException {
        // Thirty rounds, each idling 100 ms of looper time and sleeping 100 ms of real time, give
        // background threads about three seconds to answer while their posted results keep
        // running. A final two-second idle then runs anything delayed further.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Robolectric's WebView renders nothing: tell each page's client that its page started and finished, as a renderer does. */
    private static void finishPages(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            ShadowWebView shadow = shadowOf(webView);
            String page = webView.getUrl();
            // A web view without a client or without a URL is skipped.
            if (shadow.getWebViewClient() != null && page != null) {
                // The URL is recorded before the callbacks, because a client may then load a
                // javascript: URL that replaces getUrl's value.
                pageUrls.put(webView, page);
                shadow.getWebViewClient().onPageStarted(webView, page, null);
                shadow.getWebViewClient().onPageFinished(webView, page);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishPages(group.getChildAt(i));
            }
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not shown hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Empty text views print nothing, but the walk still descends into the children of any
        // group.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // For web views that finishPages saw, the recorded page URL takes precedence over
            // getUrl.
            System.out.println(indent + "WebView: " + pageUrls.getOrDefault(view, ((WebView) view).getUrl()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in tree order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
