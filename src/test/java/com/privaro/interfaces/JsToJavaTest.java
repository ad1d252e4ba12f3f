/*
 * Calls the JsToJava object that TaskShowActivity registers on its WebView as JSInterface, passing
 * JSON strings the way the page does. Replies to the page are loaded into the WebView as
 * javascript: URLs, and pageGot() reads the last one after the main looper has run. The tests
 * cover photo and recording capture with their Base64 replies, playback, the handling of bad
 * parameters, the step sensor and walk calorie, and navigation.
 */
package com.privaro.interfaces;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.privaro.TaskShowActivity;
import com.privaro.TaskUrlActivity;
import com.privaro.audio.AudioManager;
import com.privaro.audio.MediaPlayerManager;
import com.privaro.camera.TaskCustomCameraActivity;
import com.privaro.diet.NutritionalFoodActivity;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;
import com.privaro.urlhttp.CallBackUtil;
import com.privaro.utils.SDKTimeUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.privaro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The task page's calls into JSInterface, made as the page makes them. */
@RunWith(RobolectricTestRunner.class)
public class JsToJavaTest {

    private TaskShowActivity activity;
    private WebView web;
    private JsToJava page;

    @Before
    public void openTaskScreen() {
        // The permission is granted before the screen is built, so recording is allowed from the
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(TaskShowActivity.class).setup().get();
        web = activity.findViewById(R.id.sdk_inside_webView);
        // The same object the WebView exposes to the page, taken from the shadow's registered
        // interfaces.
        page = (JsToJava) shadowOf(web).getJavascriptInterface("JSInterface");
    }

    /** The JS the page was last given, once the posted work has run. */
    private String pageGot() {
        // Replies are posted to the main thread, so the queue is run before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void photoAndRecordingReachThePageAndPlayBack() throws Exception {
        page.js4photo("{\"taskId\":\"7\"}");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TaskCustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        byte[] photo = "photo bytes".getBytes(StandardCharsets.UTF_8);
        File photoFile = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(photoFile.toPath(), photo);
        // The saved file is returned to the screen as the camera's result, under the pathSavePhoto
        // extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("pathSavePhoto", photoFile.getPath()));
        // The page receives the file's bytes as Base64 with default flags, passed to getPhotoUrl.
        String photoJs = "javascript:getPhotoUrl('" + Base64.encodeToString(photo, Base64.DEFAULT) + "')";
        assertEquals(photoJs, pageGot());
        // Loading a blank page first shows that getPhoto sends the photo again, rather than the
        // old URL still being there.
        web.loadUrl("about:blank");
        page.getPhoto("{\"taskId\":\"7\"}");
        assertEquals(photoJs, pageGot());

        // A time of 0 starts the recording.
        page.js4tape("{\"time\":0,\"taskId\":\"7\"}");
        assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
        String recording = AudioManager.getInstance(null).getOutputPath();
        byte[] voice = "voice bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(Paths.get(recording), voice); // what the microphone gave
        // A nonzero time ends the recording, and the page receives the file's contents.
        page.js4tape("{\"time\":3,\"taskId\":\"7\"}");
        String tapeJs = "javascript:getTapUrl('" + Base64.encodeToString(voice, Base64.DEFAULT) + "')";
        assertEquals(tapeJs, pageGot());
        web.loadUrl("about:blank");
        page.getTap("{\"taskId\":\"7\"}");
        assertEquals(tapeJs, pageGot());

        // The shadow player is told the file lasts 1000 ms and prepares with no delay, so it can
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(1000, 0));
        page.audioStart("{\"taskId\":\"7\"}");
        Field playerField = MediaPlayerManager.class.getDeclaredField("mMediaPlayer");
        playerField.setAccessible(true);
        // The player is read from MediaPlayerManager's private field through reflection.
        MediaPlayer player = (MediaPlayer) playerField.get(MediaPlayerManager.getInstance());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        page.audioStop();
        // Stopping leaves the player idle.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());

        page.js4tape("{\"time\":0,\"taskId\":\"8\"}");
        String cancelled = AudioManager.getInstance(null).getOutputPath();
        assertTrue(new File(cancelled).isFile());
        page.js4tape("{\"time\":1,\"taskId\":\"8\"}");
        // The task-8 recording is started and then ended with time 1, and its file is deleted.
        assertFalse(new File(cancelled).exists());
    }

    @Test
    public void callsWithoutAJsonParameterAreIgnored() {
        page.audioStart("");
        page.getPhoto("");
        page.getTap("");
        page.js4photo("");
        page.js4tape("{");
        // Empty or broken JSON makes each call return without opening the camera.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** walkCalorie of today's state on the server, "" on failure. */
    private String walkedCalorie(String profileId) throws InterruptedException {
        // A one-element array lets the callback set the result; null means no reply has come yet.
        String[] walked = {null};
        MiaoPrivaRoManager.getInstance().getCaloricIntakeState(profileId, SDKTimeUtil.getTodayDate(),
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        walked[0] = "";
                    }

                    @Override
                    public void onResponse(String response) {
                        // The response is parsed with fastjson, and walkCalorie is read from its
                        // data object.
                        walked[0] = com.alibaba.fastjson.JSON.parseObject(response).getJSONObject("data").getString("walkCalorie");
                    }
                });
        waitFor(() -> walked[0] != null);
        return walked[0];
    }

    @Test
    public void sportsProfileAndNavigation() throws Exception {
        startServer();
        // The counter readings go from 1000 to 11000, which gives the 10000 steps checked below.
        Sensor counter = startDayWith(Sensor.TYPE_STEP_COUNTER);
        sense(counter, 0, 1000);
        sense(counter, 1000, 11000);
        // The profile ID is filled in later, so the test waits until it is not empty.
        assertTrue(waitFor(() -> !MiaoPrivaRoManager.getInstance().getProfileId().isEmpty()));
        String profileId = page.getProfileId();
        assertEquals(MiaoPrivaRoManager.getInstance().getProfileId(), profileId);

        JSONObject sport = new JSONObject(page.getSprtInfo());
        assertEquals(10000, sport.getInt("step"));
        assertEquals("6.00", sport.getString("distance"));
        String calorie = sport.getString("calorie");
        // A step count above zero must yield some calorie.
        assertNotEquals("0", calorie);
        // The steps went to sports/walk/save, so the server counts their calorie as walked today.
        String walked = "";
        // The server is asked up to 20 times, because the saved steps may not be counted by the
        // first query.
        for (int i = 0; i < 20 && !calorie.equals(walked); i++) {
            walked = walkedCalorie(profileId);
        }
        assertEquals(calorie, walked);

        assertFalse(page.isNotchScreen());
        // The URL from the JSON becomes the url extra of TaskUrlActivity.
        page.jumpUrl("{\"url\":\"http://api.service.example/page/third\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskUrlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.service.example/page/third", next.getStringExtra("url"));
        page.jsToDiet();
        assertEquals(NutritionalFoodActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.js4module();
        // js4module starts no activity here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        page.js4back();
        // js4back closes the task screen.
        assertTrue(activity.isFinishing());
    }
}
