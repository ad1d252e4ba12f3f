/*
 * Tests DietRecordActivity, which collects the foods of one meal. Foods arrive as a FoodBean in
 * the bean extra, first at launch and later through onNewIntent. The tests also delete rows by
 * swiping, check how the confirm button hides when the list is empty and shows again when a food
 * is added, and cover the camera and voice entry points. Speech acts as the microphone: hold() has
 * it say some words, presses the voice button, waits until all the bytes have been read, and lets
 * go. Lists are read through names(), which returns the food names of the rows that are laid out.
 */
package com.privaro.dietrecord;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.ServiceTest;
import com.privaro.bean.FoodBean;
import com.privaro.camera.TaskCustomCameraActivity;
import com.privaro.miaocloud.R;
import com.privaro.utils.CacheManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.drag;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.nextStarted;
import static com.privaro.DietTestKit.png;
import static com.privaro.DietTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** B5: one meal record gathers foods and swipe deletes one; the camera and voice ways in (write, album, confirm: DietFlowTest). */
@RunWith(RobolectricTestRunner.class)
public class DietRecordActivityTest extends ServiceTest {

    /**
     * Robolectric's application for this test, used for the cache, for permissions and for the
     * started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gathersFoodsAndDeletesASwipedOne() {
        // The meal time is taken from this cache entry, so lunch appears as 午餐 on the screen.
        CacheManager.getInstance(app, "TASK_SDK2.0").save("eat_time", "lunch");
        ActivityController<DietRecordActivity> controller =
                Robolectric.buildActivity(DietRecordActivity.class, withFood("米饭", "150.0", "克", 174)).setup();
        // singleTask: later foods reach the same screen through onNewIntent.
        controller.newIntent(withFood("鸡蛋", "1.0", "个", 72));
        controller.newIntent(withFood("苹果", "200.0", "克", 106));
        DietRecordActivity activity = controller.get();
        // The title reads 午餐 because of the eat_time value saved before the activity was built.
        assertEquals("午餐", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recy_food);
        // The rows are filled in after the intents are handled, so the test waits for all three.
        await("three foods", () -> names(list).size() == 3);
        assertEquals(Arrays.asList("米饭", "鸡蛋", "苹果"), names(list));

        // Index 1 is the egg, the second food added.
        swipeDelete(list, 1);
        await("the egg gone", () -> names(list).equals(Arrays.asList("米饭", "苹果")));
    }

    @Test
    public void foodAddedAfterAllWereSwipedAwayCanBeConfirmed() {
        ActivityController<DietRecordActivity> controller =
                Robolectric.buildActivity(DietRecordActivity.class, withFood("米饭", "150.0", "克", 174)).setup();
        RecyclerView list = controller.get().findViewById(R.id.recy_food);
        await("the rice", () -> names(list).size() == 1);
        View confirm = controller.get().findViewById(R.id.btn_confirm);
        swipeDelete(list, 0);
        await("the rice gone", () -> names(list).isEmpty());
        // Once the last food is removed, the confirm button is hidden.
        assertEquals(View.GONE, confirm.getVisibility());
        controller.newIntent(withFood("鸡蛋", "1.0", "个", 72));
        await("the egg", () -> names(list).size() == 1);
        // Adding a food after the list became empty shows the confirm button again.
        assertEquals(View.VISIBLE, confirm.getVisibility());
    }

    /** Swipes the list's row left until its delete button shows, and taps it. */
    private void swipeDelete(RecyclerView list, int row) {
        // The row is chosen by child index, which matches the food's position only while the list
        // shows its items from the top.
        SwipeMenuLayout food = (SwipeMenuLayout) list.getChildAt(row);
        float dp = app.getResources().getDisplayMetrics().density;
        // The drag starts 20 dp inside the right edge at the row's vertical centre and moves 150
        // dp to the left in 6 steps.
        drag(list, list.getWidth() - 20 * dp, food.getY() + food.getHeight() / 2f, -150 * dp, 6);
        // The delete button is tapped only after the menu is fully open.
        await("the delete button", food::isRightCompleteOpen);
        ((ViewGroup) food.findViewById(com.yanzhenjie.recyclerview.swipe.R.id.swipe_right)).getChildAt(0).performClick();
    }

    @Test
    public void cameraPhotoWithoutADishAsksForAnother() throws Exception {
        newMember();
        // The activity is built with no bean extra, so the food list starts empty.
        DietRecordActivity activity = Robolectric.buildActivity(DietRecordActivity.class).setup().get();
        activity.findViewById(R.id.ll_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_camera).performClick();
        // The camera is opened for a result, and that request is kept so the photo can be returned
        // to it later.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TaskCustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // Clearing earlier starts means the nextStarted() check below sees only what the photo
        // result leads to.
        shadowOf(app).clearNextStartedActivities();

        // A plain blue picture holds no dish, so recognition should reject it.
        String photo = png("sky", Color.BLUE).getAbsolutePath();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("pathSavePhoto", photo));
        await("the retake toast", () -> "您拍的不是菜，请重拍".equals(toast()));
        // Nothing is started after the rejection; only the retake toast appears.
        assertNull(nextStarted());
    }

    @Test
    public void heldVoiceAddsTheFoodsSpoken() {
        newMember();
        // The voice button records only when the record-audio permission is granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Speech speech = new Speech();
        // Every AudioRecord created from now on reads its bytes from this Speech object.
        ShadowAudioRecord.setSource(speech);
        DietRecordActivity activity = Robolectric.buildActivity(DietRecordActivity.class).setup().get();
        View voice = activity.findViewById(R.id.ll_voice);
        RecyclerView list = activity.findViewById(R.id.recy_food);

        // Words that contain no food end with a toast, and no row is added.
        hold(voice, speech, "你好");
        await("the not-heard toast", () -> "对不起，我没听清您说的话，请重新录音".equals(toast()));
        hold(voice, speech, "2碗米饭");
        await("the rice", () -> names(list).equals(Arrays.asList("米饭")));
        View row = list.getChildAt(0);
        assertEquals("2碗", ((TextView) row.findViewById(R.id.tv_food_weight)).getText().toString());
        // 2 bowls at 174 kcal per bowl gives 348 kcal.
        assertEquals("348千卡", ((TextView) row.findViewById(R.id.tv_food_kcal)).getText().toString());
    }

    /** Presses the voice button, lets the microphone hear words, and lets go. */
    private static void hold(View voice, Speech speech, String words) {
        long t = SystemClock.uptimeMillis();
        // The words are loaded before the press, so the recorder finds them as soon as it starts
        // reading.
        speech.say(words);
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The recording toast is shown at the moment of the press.
        assertEquals("正在录音", toast());
        // Waiting until every byte has been read means the release does not cut the words short.
        await("the words heard", speech::heard);
        // The release is stamped 500 ms after the press, as a held button would be.
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The microphone: the bytes of the words once, then nothing (a blocking read that waits a little). */
    private static class Speech implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Starts empty, so heard() is true until say() is called.
         */
        private byte[] bytes = new byte[0];
        /**
         * The number of bytes handed out so far, between 0 and bytes.length.
         */
        private int read;

        synchronized void say(String words) {
            // Each call replaces any words that were not read and starts reading again from the
            // first byte.
            bytes = words.getBytes(StandardCharsets.UTF_8);
            read = 0;
        }

        synchronized boolean heard() {
            // True once every byte of the current words has been passed to a reader.
            return read == bytes.length;
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Each read hands out at most size bytes, so long words reach the reader over several
            // calls.
            int n = Math.min(size, bytes.length - read);
            System.arraycopy(bytes, read, data, offset, n);
            read += n;
            // When nothing is left, the call waits 5 ms before returning 0, so a reader that keeps
            // polling does not spin.
            if (n == 0) {
                SystemClock.sleep(5);
            }
            return n;
        }
    }

    private Intent withFood(String name, String amount, String unit, int kcal) {
        FoodBean food = new FoodBean();
        food.setFood_name(name);
        food.setFoodNum(amount);
        food.setUnit(unit);
        food.setTotalCalorie(kcal);
        food.setImage_url("");
        return new Intent(app, DietRecordActivity.class).putExtra("bean", food);
    }

    /**
     * Only rows that are laid out are read.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_food_name);
            // Children without a food-name view are skipped.
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }
}
