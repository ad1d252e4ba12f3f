/*
 * Robolectric tests of ADActivity opened from a view intent whose Uri carries an encoded page URL
 * in its url parameter. open builds that intent for a given scheme and sets the activity up. The
 * tests then check which toolbar buttons are visible, that the decoded URL was loaded, and where
 * the back, refresh and close buttons lead. Between the two schemes used, only the refresh
 * button's visibility differs.
 */
package com.mirilin.xinji;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {
    private static final String PAGE = "http://api.service.example/app/page?a=1&b=2";

    private ADActivity open(String scheme) {
        // Uri.encode escapes the page's ? and & so they stay inside the url parameter instead of
        // splitting the outer query.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://browser?url=" + Uri.encode(PAGE)))
                .setClass(RuntimeEnvironment.getApplication(), ADActivity.class);
        return Robolectric.buildActivity(ADActivity.class, intent).setup().get();
    }

    private static int visibility(ADActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String nextStarted(ADActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Robolectric removes the activity it returns, so each call sees only starts made since
        // the previous call.
        return next == null ? null : next.getComponent().getClassName();
    }

    // A9 plain link: close and menu shown, refresh hidden; decoded URL loaded; page title shown; back -> page back, else main screen.
    @Test
    public void plainLinkLoadsPageAndGoesBack() {
        ADActivity a = open("gwacomjoyshebaojoy");
        assertEquals(View.VISIBLE, visibility(a, R.id.close));
        assertEquals(View.INVISIBLE, visibility(a, R.id.refresh));
        assertEquals(View.VISIBLE, visibility(a, R.id.menu));
        WebView webView = a.findViewById(R.id.webview);
        assertEquals(PAGE, webView.getUrl());

        // Robolectric loads no page, so the client's finish callback is invoked by hand to get the
        // title filled in.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        TextView title = a.findViewById(R.id.title);
        assertFalse(webView.getTitle().isEmpty());
        assertEquals(webView.getTitle(), title.getText().toString());

        // With history, back goes back in the web view and starts nothing.
        shadowOf(webView).setCanGoBack(true);
        a.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(nextStarted(a));
        // Without history, back opens SDK_WebApp instead.
        shadowOf(webView).setCanGoBack(false);
        a.findViewById(R.id.back).performClick();
        assertEquals(SDK_WebApp.class.getName(), nextStarted(a));
    }

    // A9 browser link: refresh shown too and reloads the page; close -> main screen, then this screen finishes.
    @Test
    public void browserLinkShowsRefreshAndCloses() {
        ADActivity a = open("joyshebaobrowser");
        assertEquals(View.VISIBLE, visibility(a, R.id.close));
        assertEquals(View.VISIBLE, visibility(a, R.id.refresh));
        assertEquals(View.VISIBLE, visibility(a, R.id.menu));
        WebView webView = a.findViewById(R.id.webview);
        assertEquals(PAGE, webView.getUrl());
        // Only the reload call is counted; nothing is rendered.
        a.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        a.findViewById(R.id.close).performClick();
        assertEquals(SDK_WebApp.class.getName(), nextStarted(a));
        // Finishing does not happen at the click itself. Advancing the paused main looper by 20 ms
        // lets it happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(a.isFinishing());
    }
}
