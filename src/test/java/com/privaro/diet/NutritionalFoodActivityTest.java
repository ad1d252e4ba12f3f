/*
 * Tests the day screen of food records. Each test creates a new member, seeds records, opens the
 * screen and waits with await until the loaded values show. Rows are read through dayRows and
 * dayRow, either by food name or by bracketed meal header, and a click that opens another screen
 * is checked by reading the next started intent. The later tests drive touches and time by hand:
 * drag and down send motion events, and frames advances the main looper while drawing, since
 * Robolectric draws no window. backTo replays leaving the screen and coming back, which reloads
 * the day.
 */
package com.privaro.diet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privaro.Constant;
import com.privaro.ServiceTest;
import com.privaro.customview.DrawCalendar;
import com.privaro.dietrecord.DietRecordActivity;
import com.privaro.miaocloud.R;
import com.privaro.utils.SDKTimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.dayRow;
import static com.privaro.DietTestKit.dayRows;
import static com.privaro.DietTestKit.drag;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.nextStarted;
import static com.privaro.DietTestKit.record;
import static com.privaro.DietTestKit.seed;
import static com.privaro.DietTestKit.tap;
import static com.privaro.DietTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B4: the day screen — header, meals in order with the foot row, the meal and picture links, the calendar (swipe delete: DietFlowTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NutritionalFoodActivityTest extends ServiceTest {

    /**
     * Picture URL given to the dinner beef record. The picture screen must receive it unchanged in
     * the "image_url" extra.
     */
    private static final String THUMB = "http://api.service.example/app/thumb/x.png";

    @Test
    public void showsHeaderAndMealsInOrderWithAFootRowAndLinks() throws Exception {
        String me = newMember();
        String today = SDKTimeUtil.getTodayDate();
        // Six breakfast foods overflow the collapsed meal, dinner carries a picture and lunch
        // stays empty. The kcal total is 182+223+72+135+82+112 for breakfast plus 106 and 106,
        // which makes 1018.
        seed(record(me, today, "早餐", "包子", 182, ""), record(me, today, "早餐", "馒头", 223, ""),
                record(me, today, "早餐", "鸡蛋", 72, ""), record(me, today, "早餐", "牛奶", 135, ""),
                record(me, today, "早餐", "豆腐", 82, ""), record(me, today, "早餐", "香蕉", 112, ""),
                record(me, today, "晚餐", "牛肉", 106, THUMB), record(me, today, "加餐", "苹果", 106, ""));
        NutritionalFoodActivity activity = Robolectric.buildActivity(NutritionalFoodActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Waits on both the total and the rows, because the header and the list may fill at
        // different times.
        await("the day", () -> "1018".equals(text(activity, R.id.tv_already_caloric)) && dayRows(list).size() > 1);

        assertEquals("1929", text(activity, R.id.tv_lack_energy));
        assertEquals("0", text(activity, R.id.tv_sport_consume));
        assertEquals("再吃这么多，保持合理膳食", text(activity, R.id.tv_declare));
        // Collapsed, breakfast shows its first five foods and then a "more" foot row; the sixth
        // food, 香蕉, stays hidden.
        List<String> collapsed = Arrays.asList("[早餐]", "包子", "馒头", "鸡蛋", "牛奶", "豆腐", "more",
                "[午餐]", "[晚餐]", "牛肉", "[加餐]", "苹果");
        assertEquals(collapsed, dayRows(list));
        // The lunch header has no foods, so its empty image is shown.
        assertEquals(View.VISIBLE, dayRow(list, "[午餐]").findViewById(R.id.iv_empty).getVisibility());

        // The foot button toggles: the first click expands breakfast to all six foods, and the
        // second restores exactly the collapsed list.
        dayRow(list, "more").findViewById(R.id.btn_grout_foot).performClick();
        await("expanded", () -> dayRows(list).contains("香蕉"));
        assertEquals(Arrays.asList("[早餐]", "包子", "馒头", "鸡蛋", "牛奶", "豆腐", "香蕉", "more"), dayRows(list).subList(0, 8));
        dayRow(list, "more").findViewById(R.id.btn_grout_foot).performClick();
        await("collapsed", () -> collapsed.equals(dayRows(list)));

        // Each meal header's photo icon opens the record screen for that meal, which is checked by
        // the meal name shown in tv_time.
        dayRow(list, "[晚餐]").findViewById(R.id.btn_photo_icon).performClick();
        Intent record = nextStarted();
        assertEquals(DietRecordActivity.class.getName(), record.getComponent().getClassName());
        DietRecordActivity dinner = Robolectric.buildActivity(DietRecordActivity.class, record).setup().get();
        assertEquals("晚餐", ((TextView) dinner.findViewById(R.id.tv_time)).getText().toString());
        dayRow(list, "[加餐]").findViewById(R.id.btn_photo_icon).performClick();
        DietRecordActivity extra = Robolectric.buildActivity(DietRecordActivity.class, nextStarted()).setup().get();
        assertEquals("加餐", ((TextView) extra.findViewById(R.id.tv_time)).getText().toString());

        // Tapping a food's picture opens showPictureActivity with that record's image URL.
        dayRow(list, "牛肉").findViewById(R.id.iv_food_pic).performClick();
        Intent picture = nextStarted();
        assertEquals(showPictureActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(THUMB, picture.getStringExtra("image_url"));
    }

    @Test
    public void dateFromTheCalendarReloadsTheDay() throws Exception {
        String me = newMember();
        // The calendar refuses days after System.currentTimeMillis(), which Robolectric starts near 1970: set it to now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // The calendar's first cell is the last days of the previous month (Monday-first weeks, never empty).
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // getValue counts Monday as 1 and Sunday as 7, so subtracting it from the 1st always lands
        // on the Sunday 1 to 7 days earlier, in the previous month. For example, a 1st on a
        // Wednesday goes 3 days back.
        String day = first.minusDays(first.getDayOfWeek().getValue()).toString();
        // 2000 kcal on that day alone, so its total differs from today's 0 and shows that the day
        // really was reloaded.
        seed(record(me, day, "晚餐", "猪肉", 2000, ""));
        ActivityController<NutritionalFoodActivity> screen = Robolectric.buildActivity(NutritionalFoodActivity.class).setup();
        NutritionalFoodActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Today is loaded first, showing 0 eaten and 1929 in tv_lack_energy.
        await("today", () -> "1929".equals(text(activity, R.id.tv_lack_energy)) && dayRows(list).contains("[晚餐]"));
        assertEquals("0", text(activity, R.id.tv_already_caloric));

        activity.findViewById(R.id.ll_date).performClick();
        // The date row opens a dialog holding the DrawCalendar, and the latest dialog is taken to
        // be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        DrawCalendar calendar = dialog.findViewById(R.id.cale);
        await("the calendar laid out", () -> calendar.getHeight() > 0);
        // Robolectric draws no window; the calendar works out its day cells while drawing, as the screen would have.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        // These sizes follow how the test expects the calendar to split its height: a header of
        // height/7 × 1.3 × 0.7, then six rows of (height − header)/6.1. For a 700 px calendar the
        // header is 91 px, a cell is about 99.8 px, and the first row's centre is about 141 px
        // down.
        float header = calendar.getHeight() / 7f * 1.3f * 0.7f;
        float cell = (calendar.getHeight() - header) / 6.1f;
        // Just below the last row: its last day, always in the next month, so refused.
        tap(calendar, calendar.getWidth() - 1, calendar.getHeight() - 1);
        await("the refusal", () -> "亲你太超前了".equals(toast()));
        // A refused day leaves the dialog open.
        assertTrue(dialog.isShowing());
        // Width/14 is the middle of the first of seven columns, and header + cell/2 is the middle
        // of the first row, which is the cell holding the seeded day.
        tap(calendar, calendar.getWidth() / 14f, header + cell / 2);

        await("the chosen day", () -> "2000".equals(text(activity, R.id.tv_already_caloric)) && dayRows(list).contains("猪肉"));
        // The date label shows the chosen day in the same form LocalDate.toString prints, such as
        // 2024-05-26.
        assertEquals(day, text(activity, R.id.tv_date));
        assertEquals("今日已超建议量，去运动吧", text(activity, R.id.tv_declare));
        assertFalse(dialog.isShowing());

        // Off to a meal's record screen and back: the chosen day is loaded again, not today.
        dayRow(list, "[晚餐]").findViewById(R.id.btn_photo_icon).performClick();
        // backTo waits for the reload after coming back, and the list must then hold the seeded
        // food again.
        backTo(screen, list);
        assertTrue(dayRows(list).contains("猪肉"));
    }

    @Test
    public void mealRepliedWithoutItsDetailArrayShowsEmpty() throws Exception {
        newMember();
        NutritionalFoodActivity activity = Robolectric.buildActivity(NutritionalFoodActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        await("the day", () -> dayRows(list).contains("[加餐]"));
        // The day's meals as the manager hands them on, breakfast without foods and without dietDetail.
        activity.setData(Constant.threeMealsDetailAction, new JSONObject("{\"dietList\":[{\"calorieSuggest\":579,"
                + "\"calorieEvaluate\":\"未摄入\"},{\"calorieSuggest\":675,\"calorieEvaluate\":\"未摄入\",\"dietDetail\":[]}]}"));
        // Only the meals in dietList are shown, two here. A meal without the dietDetail key must
        // be shown like one with an empty array, with its empty image.
        await("the two meals", () -> dayRows(list).equals(Arrays.asList("[早餐]", "[午餐]")));
        assertEquals(View.VISIBLE, dayRow(list, "[早餐]").findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void mealShownEmptyTwiceThenRecordedLosesTheEmptyImage() throws Exception {
        String me = newMember();
        ActivityController<NutritionalFoodActivity> screen = Robolectric.buildActivity(NutritionalFoodActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.rv_list);
        await("the day", () -> dayRows(list).contains("[加餐]"));
        // The first reload shows lunch empty again, in rows that have already been laid out once.
        backTo(screen, list);
        // The lunch is added while the screen is away, so only the next reload can show it.
        seed(record(me, SDKTimeUtil.getTodayDate(), "午餐", "米饭", 174, ""));
        backTo(screen, list);
        assertEquals(Arrays.asList("[早餐]", "[午餐]", "米饭", "[晚餐]", "[加餐]"), dayRows(list));
        // The lunch header now has a food, so its empty image must be hidden even after being
        // shown on two earlier loads.
        assertEquals(View.GONE, dayRow(list, "[午餐]").findViewById(R.id.iv_empty).getVisibility());
    }

    /** Back to the day screen from another screen; waits until the day is reloaded and laid out. */
    private static void backTo(ActivityController<NutritionalFoodActivity> screen, RecyclerView list) {
        // The full stop and restart cycle; coming back to the front is what triggers the reload.
        screen.pause().stop().restart().resume();
        // The latest dialog is taken to be the loading dialog shown by the reload. Once it is gone
        // and the adapter has no pending updates, the rows are safe to read.
        Dialog loading = ShadowDialog.getLatestDialog();
        await("the day reloaded", () -> !loading.isShowing() && !list.hasPendingAdapterUpdates());
    }

    @Test
    public void touchingAnotherRowWhileAnOpenRowClosesLeavesBothClosed() throws Exception {
        String me = newMember();
        String today = SDKTimeUtil.getTodayDate();
        seed(record(me, today, "午餐", "米饭", 174, ""), record(me, today, "午餐", "苹果", 106, ""));
        NutritionalFoodActivity activity = Robolectric.buildActivity(NutritionalFoodActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        await("the lunch", () -> dayRows(list).contains("苹果"));
        View rice = dayRow(list, "米饭");
        View apple = dayRow(list, "苹果");
        // The width of the delete button is how far a row scrolls when fully open.
        int open = rice.findViewById(R.id.tv_delete).getWidth();
        float x = list.getWidth() / 2f;
        // Drags the rice row left by that width in 4 steps, and frames then lets it settle open.
        drag(list, x, rice.getY() + rice.getHeight() / 2f, -open, 4);
        frames(list);
        // A touch closes the open row; another row is touched within the 200 ms close.
        down(list, x, rice.getY() + rice.getHeight() / 2f);
        down(list, x, apple.getY() + apple.getHeight() / 2f);
        frames(list);
        // Both rows must end at scroll 0: the touch on the apple row must neither open it nor stop
        // the rice row from closing.
        assertEquals(0, rice.findViewById(R.id.item_layout).getScrollX());
        assertEquals(0, apple.findViewById(R.id.item_layout).getScrollX());
    }

    @Test
    public void aRowStillSwipesOpenAfterTheListIsTakenOffAndPutBackTwice() throws Exception {
        String me = newMember();
        seed(record(me, SDKTimeUtil.getTodayDate(), "午餐", "米饭", 174, ""));
        NutritionalFoodActivity activity = Robolectric.buildActivity(NutritionalFoodActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        ViewGroup parent = (ViewGroup) list.getParent();
        int at = parent.indexOfChild(list);
        // Detaches and reattaches the list twice; the swipe handling must keep working after each
        // attach.
        for (int i = 0; i < 2; i++) {
            parent.removeView(list);
            parent.addView(list, at);
        }
        await("the lunch", () -> dayRows(list).contains("米饭"));
        View rice = dayRow(list, "米饭");
        int open = rice.findViewById(R.id.tv_delete).getWidth();
        // Drags only three quarters of the open width, yet the row must still end fully open. For
        // example, with a 120 px button, a 90 px drag settles at 120.
        drag(list, list.getWidth() / 2f, rice.getY() + rice.getHeight() / 2f, -open * 3 / 4f, 3);
        frames(list);
        assertEquals(open, rice.findViewById(R.id.item_layout).getScrollX());
    }

    /** Robolectric draws no window: lets 320 ms pass in frames, drawing the screen as the device would. */
    private static void frames(View view) {
        View root = view.getRootView();
        // One bitmap-backed canvas the size of the root view is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 16 ms make up the 320 ms, and each step is followed by a draw so that
        // anything run from drawing advances too.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void down(View view, float x, float y) {
        // Down time and event time are the same instant, as for a fresh gesture; x and y are in
        // the coordinates of the view passed in.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String text(NutritionalFoodActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
