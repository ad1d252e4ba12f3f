/*
 * Runs the diet screens along one path, as a user would. The day screen opens a lunch record. The
 * record gets one food through search and one through a gallery photo and food recognition, with
 * each amount set on the ruler screen. The stored lunch is then checked and partly deleted on the
 * day screen. Robolectric does not move between activities, so each screen is built from the
 * intent the previous one started, read with awaitStarted, and replies are handed back with
 * newIntent. Every wait goes through await, because the screens fill only after their data
 * arrives.
 */
package com.privaro.diet;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.privaro.ServiceTest;
import com.privaro.customview.SearchEditText;
import com.privaro.dietrecord.AddFoodActivity;
import com.privaro.dietrecord.DietRecordActivity;
import com.privaro.dietrecord.DiscernFoodActivity;
import com.privaro.dietrecord.SearchFoodActivity;
import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.awaitStarted;
import static com.privaro.DietTestKit.dayRow;
import static com.privaro.DietTestKit.dayRows;
import static com.privaro.DietTestKit.drag;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.png;
import static com.privaro.DietTestKit.swipeDelete;
import static com.privaro.DietTestKit.toast;
import static com.privaro.DietTestKit.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The diet jobs joined: a lunch of searched rice and a photographed apple, seen on the day screen, one deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DietFlowTest extends ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lunchBySearchAndByPictureThenOneDeleted() throws Exception {
        newMember();
        // Reading from the gallery needs READ_EXTERNAL_STORAGE, so it is granted before the record
        // screen asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The h1600dp qualifier gives a tall screen, so that every day row can be laid out; rows
        // are only found among the list's current children.
        ActivityController<NutritionalFoodActivity> dayScreen = Robolectric.buildActivity(NutritionalFoodActivity.class).setup();
        NutritionalFoodActivity day = dayScreen.get();
        RecyclerView meals = day.findViewById(R.id.rv_list);
        // Waits for the lunch header row, since the list fills only after the day has loaded.
        await("the day", () -> dayRows(meals).contains("[午餐]"));

        dayRow(meals, "[午餐]").findViewById(R.id.btn_photo_icon).performClick();
        // Pausing and stopping the day screen mirrors it going into the background, so that its
        // later restart and resume reload the day.
        dayScreen.pause().stop();
        ActivityController<DietRecordActivity> lunch = Robolectric.buildActivity(DietRecordActivity.class, awaitStarted()).setup();
        DietRecordActivity record = lunch.get();

        // 150 g of rice, found by search.
        record.findViewById(R.id.ll_write).performClick();
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, awaitStarted()).setup().get();
        SearchEditText query = search.findViewById(R.id.et_search);
        query.setText("米饭");
        // Sends the search action as the keyboard would, which starts the query. Results arrive
        // later, hence the wait on the list's children.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.recrcleView_search);
        await("the search", () -> found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        // The tapped result starts the amount screen. Its reply intent is delivered back to this
        // same lunch record with newIntent, rather than by building a new record screen.
        lunch.newIntent(pickAmount(awaitStarted(), 150, "174.0千卡"));

        // A red photo from the gallery: the apple is among the foods seen in it; 200 g of it.
        record.findViewById(R.id.ll_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Clears the application's list of started activities, which still holds the gallery pick.
        // Without this, the next started intent read would be the pick rather than the recognition
        // screen's.
        shadowOf(app).clearNextStartedActivities();
        Uri photo = Uri.fromFile(png("red", Color.rgb(200, 40, 40)));
        shadowOf(record).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        DiscernFoodActivity seen = Robolectric.buildActivity(DiscernFoodActivity.class, awaitStarted()).setup().get();
        RecyclerView foods = seen.findViewById(R.id.recrcleView);
        await("the apple among the foods", () -> rowNamed(foods, "苹果") != null);
        rowNamed(foods, "苹果").performClick();
        lunch.newIntent(pickAmount(awaitStarted(), 200, "106.0千卡"));

        record.findViewById(R.id.btn_confirm).performClick();
        // Confirming stores the lunch; the success toast is the signal that the store has
        // finished.
        await("the record stored", () -> "记录成功".equals(toast()));
        // singleTask: the day screen comes back to the front with the new intent.
        dayScreen.newIntent(awaitStarted()).restart().resume();
        await("the lunch", () -> dayRows(meals).contains("苹果"));
        assertEquals(Arrays.asList("[早餐]", "[午餐]", "米饭", "苹果", "[晚餐]", "[加餐]"), dayRows(meals));
        // 280 kcal is the 174 of the rice plus the 106 of the apple.
        assertEquals("280", text(day, R.id.tv_already_caloric));

        swipeDelete(meals, "苹果");
        // Deleting the apple drops the total back to 174, the rice alone. Both the rows and the
        // total are polled, because they may update at different times.
        await("the apple gone", () -> !dayRows(meals).contains("苹果") && "174".equals(text(day, R.id.tv_already_caloric)));
        assertEquals(Arrays.asList("[早餐]", "[午餐]", "米饭", "[晚餐]", "[加餐]"), dayRows(meals));
    }

    /** On the amount screen opened by intent: drag the gram ruler to grams, check the kcal, confirm; returns the intent to the meal record. */
    private static Intent pickAmount(Intent intent, int grams, String kcal) {
        AddFoodActivity amount = Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
        // Distances are given in dp and converted to pixels with the screen density.
        float dp = amount.getResources().getDisplayMetrics().density;
        // The drag starts 200 dp right and 40 dp down inside the ruler and moves left 10 dp per
        // gram, in 5 steps. For example, 150 g moves 1500 dp and 200 g moves 2000 dp.
        drag(amount.findViewById(R.id.ruler), 200 * dp, 40 * dp, -10 * grams * dp, 5);
        assertEquals(kcal, text(amount, R.id.tv_kcal));
        // The confirm button is found by its text anywhere in the window.
        withText(amount.getWindow().getDecorView(), "确定").performClick();
        // Returns the intent the amount screen started when confirmed; callers pass it back to the
        // meal record.
        return awaitStarted();
    }

    /**
     * Looks only at rows currently laid out as children of the list. It returns null when no row
     * has that food name, which is the condition the await in the test polls.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_food_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
