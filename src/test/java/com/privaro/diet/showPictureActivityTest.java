/*
 * Checks that showPictureActivity loads the picture named by its image_url extra, whether that
 * extra is a server address or a local file path, and closes when the picture is tapped. Each case
 * starts a fresh activity through start() and reads one pixel through pixel().
 */
package com.privaro.diet;

import android.content.Intent;
import android.graphics.Color;

import com.privaro.ServiceTest;
import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.png;
import static com.privaro.DietTestKit.shownPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B12: the image_url extra is loaded and shown, from the server or from a local file; a tap closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class showPictureActivityTest extends ServiceTest {

    @Test
    public void showsTheImageOfTheUrlOrFile() throws Exception {
        newMember();
        // The name is percent-encoded as UTF-8 so that the non-ASCII characters form a valid URL
        // path segment.
        String thumb = "http://api.service.example/app/thumb/" + URLEncoder.encode("苹果", "UTF-8") + ".png";
        assertEquals(Color.rgb(0xC6, 0x28, 0x28), pixel(start(thumb)));
        // A file path is passed in the same extra as a URL, so the activity must accept both
        // forms.
        showPictureActivity local = start(png("green", Color.GREEN).getAbsolutePath());
        assertEquals(Color.GREEN, pixel(local));

        // The tap goes to the picture view itself, not to a separate close button.
        local.findViewById(R.id.iv_show_food).performClick();
        assertTrue(local.isFinishing());
    }

    private static showPictureActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), showPictureActivity.class).putExtra("image_url", url);
        // setup() runs the activity through create, start and resume, so the picture request has
        // already begun when this returns.
        return Robolectric.buildActivity(showPictureActivity.class, intent).setup().get();
    }

    private static int pixel(showPictureActivity activity) {
        // The pixel at (32, 32) is sampled, so the shown bitmap must be at least 33 pixels wide
        // and tall.
        return shownPicture(activity.findViewById(R.id.iv_show_food)).getPixel(32, 32);
    }
}
