/*
 * Drives AddFoodActivity, which is given one food as JSON in its data extra. The tests drag the
 * ruler and tap the unit strip, then read the amount and kcal texts. They also check the FoodBean
 * that the confirm button sends on to DietRecordActivity. They cover how the unit strip scrolls to
 * a chosen position and how the list of units is built when the food lists no gram unit.
 */
package com.privaro.dietrecord;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privaro.bean.FoodBean;
import com.privaro.customview.GalleryRecyclerView;
import com.privaro.customview.RulerView;
import com.privaro.miaocloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.awaitStarted;
import static com.privaro.DietTestKit.drag;
import static com.privaro.DietTestKit.tap;
import static com.privaro.DietTestKit.withText;
import static org.junit.Assert.assertEquals;

/** B8: the ruler's value in grams (kcal per 100 g) and in another unit (kcal per unit), confirmed to the meal record. */
@RunWith(RobolectricTestRunner.class)
public class AddFoodActivityTest {

    /** 米饭 as diet/getFoodInfoByName lists it and SearchAdapter passes it on. */
    private static final String RICE = "{\"name\":\"米饭\",\"thumb_image_url\":\"http://api.service.example/app/thumb/rice.png\","
            + "\"calorie\":116,\"units\":[{\"unit\":\"克\",\"calorie\":1.16},{\"unit\":\"碗\",\"calorie\":174},{\"unit\":\"勺\",\"calorie\":58}]}";

    @Test
    public void rulerGivesAmountAndKcalPerGramAndPerUnit() {
        // The data extra is the raw JSON string, not a parsed object.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class).putExtra("data", RICE);
        AddFoodActivity activity = Robolectric.buildActivity(AddFoodActivity.class, start).setup().get();
        RulerView ruler = activity.findViewById(R.id.ruler);
        TextView amount = activity.findViewById(R.id.tv_select_weight);
        TextView kcal = activity.findViewById(R.id.tv_kcal);
        // Drag distances are given in dp and converted to pixels with the density, so the expected
        // readings hold on any screen density.
        float dp = activity.getResources().getDisplayMetrics().density;
        // The header is built from the top-level calorie of 116, given per 100 g.
        assertEquals("116千卡/100克", ((TextView) activity.findViewById(R.id.tv_energy_quality)).getText().toString());

        // One small tick is 10 dp and 1 g: a drag 1500 dp to the left reads 150 g.
        drag(ruler, 200 * dp, 40 * dp, -1500 * dp, 5);
        // 150 g at 1.16 kcal per gram gives 174.0 kcal, as asserted next.
        assertEquals("150", amount.getText().toString());
        assertEquals("174.0千卡", kcal.getText().toString());

        // Tapping 碗 in the unit strip centres it and selects it; the ruler restarts at 0 in half bowls (50 dp each).
        GalleryRecyclerView units = activity.findViewById(R.id.indicator);
        View bowl = units.getChildAt(1);
        assertEquals("碗", ((TextView) bowl).getText().toString());
        // The tap lands on the centre of the bowl cell, found from its position and size.
        tap(units, bowl.getX() + bowl.getWidth() / 2f, bowl.getY() + bowl.getHeight() / 2f);
        // Selection finishes after the strip scrolls, so the test waits until the ruler reads 0.0.
        await("碗 selected", () -> "0.0".equals(amount.getText().toString()));
        // 150 dp at 50 dp per half bowl is 3 steps, so the ruler reads 1.5 bowls.
        drag(ruler, 200 * dp, 40 * dp, -150 * dp, 3);
        assertEquals("1.5", amount.getText().toString());
        // 1.5 bowls at 174 kcal each gives 261.0 kcal.
        assertEquals("261.0千卡", kcal.getText().toString());

        withText(activity.getWindow().getDecorView(), "确定").performClick();
        // Waits until the confirm click has started the next activity, then returns its intent.
        Intent sent = awaitStarted();
        assertEquals(DietRecordActivity.class.getName(), sent.getComponent().getClassName());
        FoodBean bean = sent.getParcelableExtra("bean");
        assertEquals("米饭", bean.getFood_name());
        assertEquals("1.5", bean.getFoodNum());
        assertEquals("碗", bean.getUnit());
        // The total reaches the bean as the whole number 261, while the screen showed 261.0.
        assertEquals(261, bean.getTotalCalorie());
    }

    @Test
    public void unitStripGoesToTheAskedPositionFromWhereItStands() throws Exception {
        // Fifteen one-character units, each at 1 kcal, make the strip far longer than the screen.
        JSONArray many = new JSONArray();
        for (char unit : "碗勺杯盒包片块根个只条瓶罐袋盘".toCharArray()) {
            many.put(new JSONObject().put("unit", String.valueOf(unit)).put("calorie", 1));
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class)
                .putExtra("data", new JSONObject(RICE).put("units", many).toString());
        GalleryRecyclerView units = Robolectric.buildActivity(AddFoodActivity.class, start).setup().get().findViewById(R.id.indicator);
        // Child 2 is the third cell that is laid out.
        View third = units.getChildAt(2);
        tap(units, third.getX() + third.getWidth() / 2f, third.getY() + third.getHeight() / 2f);
        await("2 selected", () -> units.getCurrentPosition() == 2);
        // After this jump, position 12 is the current one, and the cells near the start are no
        // longer laid out.
        units.scrollToPosition(12);
        await("12 selected", () -> units.getCurrentPosition() == 12);
        // 3 now lies before the first child shown.
        units.setSelectPosition(3);
        await("3 selected", () -> units.getCurrentPosition() == 3);
    }

    @Test
    public void unitsWithoutGramsFollowTheGramDefault() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class)
                .putExtra("data", "{\"name\":\"馒头\",\"calorie\":223,\"units\":[{\"unit\":\"个\",\"calorie\":223}]}");
        AddFoodActivity activity = Robolectric.buildActivity(AddFoodActivity.class, start).setup().get();
        GalleryRecyclerView units = activity.findViewById(R.id.indicator);
        // The adapter holds 2 items even though the JSON lists one unit, so a gram entry is placed
        // ahead of 个 at index 0.
        assertEquals(2, units.getAdapter().getItemCount());
        assertEquals("个", ((TextView) units.getChildAt(1)).getText().toString());
    }
}
