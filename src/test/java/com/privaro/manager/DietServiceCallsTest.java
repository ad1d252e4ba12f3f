/*
 * Checks the diet service through MiaoPrivaRoManager. It seeds one member's food records, reads
 * the day's meals through the data listener and the day's calorie state through a string callback,
 * then deletes a food and reads both again. The helpers meals and state each wait for their own
 * reply, so the steps run in a fixed order: seed, meals, state, delete, meals, state.
 */
package com.privaro.manager;

import com.privaro.DietTestKit.Replies;
import com.privaro.ServiceTest;
import com.privaro.urlhttp.CallBackUtil;
import com.privaro.utils.SDKTimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.record;
import static com.privaro.DietTestKit.seed;
import static org.junit.Assert.assertEquals;

/** The diet service's rules as the app's manager calls them: meals of a day, the day's totals, deletion. */
@RunWith(RobolectricTestRunner.class)
public class DietServiceCallsTest extends ServiceTest {

    /**
     * One shared manager; meals sets its data listener again before every request, so each read's
     * reply goes to a fresh Replies.
     */
    private final MiaoPrivaRoManager manager = MiaoPrivaRoManager.getInstance();

    @Test
    public void mealsGroupAndTotalTheDayAndFollowADelete() throws Exception {
        String me = newMember();
        String today = SDKTimeUtil.getTodayDate();
        // Five records fall on today, one of them with a time of day, which must still count for
        // today; the sixth is yesterday's and must stay out of both the meal lists and the totals.
        seed(record(me, today, "早餐", "包子", 182, ""), record(me, today + " 12:30:00", "午餐", "米饭", 174, ""),
                record(me, today, "晚餐", "牛肉", 500, ""), record(me, today, "加餐", "苹果", 53, ""),
                record(me, today, "extra", "香蕉", 200, ""), // DietRecordActivity sends 加餐 as "extra"
                record(me, LocalDate.now().minusDays(1).toString(), "早餐", "馒头", 223, ""));

        // Meals come back in a fixed order, index 0 to 3: 早餐, 午餐, 晚餐, 加餐; the fourth also holds
        // the record sent as extra.
        JSONArray meals = meals(me, today);
        assertEquals(Arrays.asList("包子"), names(meals, 0));
        assertEquals(Arrays.asList("米饭"), names(meals, 1));
        assertEquals(Arrays.asList("牛肉"), names(meals, 2));
        assertEquals(Arrays.asList("苹果", "香蕉"), names(meals, 3));
        JSONObject day = state(me, today);
        // Eaten today: 182 + 174 + 500 + 53 + 200 = 1109, with yesterday's 223 left out; remaining
        // is suggested minus eaten, 1929 − 1109 = 820.
        assertEquals(1929, day.getInt("daysSuggestCaloric"));
        assertEquals(1109, day.getInt("alreadyCaloric"));
        assertEquals(820, day.getInt("remainCaloric"));

        Replies replies = new Replies();
        // Deletes the only food in meal 1, the lunch record worth 174, by the id the meal list
        // gave it.
        manager.deleteFood(meals.getJSONObject(1).getJSONArray("dietDetail").getJSONObject(0).getString("id"), replies);
        // Taking the delete's reply first keeps the re-read below from running ahead of the
        // delete.
        replies.next();
        meals = meals(me, today);
        // Meal 1 is still listed, now empty, and the eaten total drops by its 174: 1109 − 174 =
        // 935.
        assertEquals(Arrays.asList(), names(meals, 1));
        assertEquals(935, state(me, today).getInt("alreadyCaloric"));
    }

    private JSONArray meals(String me, String date) throws Exception {
        Replies replies = new Replies();
        manager.setDataListener(replies);
        manager.getThreeMealsDetail(me, date);
        JSONArray list = replies.next().getJSONArray("dietList");
        // Every day answers with all four meals, even when one holds no food, as after the delete.
        assertEquals(4, list.length());
        return list;
    }

    private JSONObject state(String me, String date) throws Exception {
        final String[] reply = new String[1];
        manager.getCaloricIntakeState(me, date, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                // A failure still sets the reply, so await stops at once; "failure <code>" is not
                // JSON, so the parse below then throws and fails the test.
                reply[0] = "failure " + code;
            }

            @Override
            public void onResponse(Object response) {
                reply[0] = (String) response;
            }
        });
        await("the day's state", () -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONObject("data");
    }

    private static List<String> names(JSONArray meals, int meal) throws Exception {
        JSONArray foods = meals.getJSONObject(meal).getJSONArray("dietDetail");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < foods.length(); i++) {
            out.add(foods.getJSONObject(i).getString("itemName"));
        }
        return out;
    }
}
