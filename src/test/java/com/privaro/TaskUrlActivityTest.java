package com.privaro;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
        assertEquals("http://api.service.example/page/third", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageWithTheBridgeLoadsNoPlainHttpIntoASecurePage() {
        TaskUrlActivity activity = Robolectric.buildActivity(TaskUrlActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.sdk_inside_webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
