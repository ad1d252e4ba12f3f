/*
 * Drives SearchFoodActivity through the search key of the keyboard in one sequence: a blank query,
 * then a query that matches, then a tap that opens the amount screen, then a query that matches
 * nothing. Each step depends on the state left by the one before, so the order matters.
 */
package com.privaro.dietrecord;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.privaro.ServiceTest;
import com.privaro.customview.SearchEditText;
import com.privaro.miaocloud.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.nextStarted;
import static com.privaro.DietTestKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** B6: search from the keyboard's search key -> list, empty query -> toast, no match -> empty view, tap -> amount screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchFoodActivityTest extends ServiceTest {

    @Test
    public void searchListsFoodsAndOpensTheAmountScreen() throws Exception {
        newMember();
        SearchFoodActivity activity = Robolectric.buildActivity(SearchFoodActivity.class).setup().get();
        SearchEditText query = activity.findViewById(R.id.et_search);
        RecyclerView list = activity.findViewById(R.id.recrcleView_search);
        View empty = activity.findViewById(R.id.tv_empty);

        // A query of spaces only counts as empty.
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast appears at once, so no wait is needed and no request is made.
        assertEquals("输入内容不能为空", toast());

        query.setText("米饭");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results arrive from the service after the search, so the test waits for the row.
        await("the rice row", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("米饭", ((TextView) row.findViewById(R.id.tv_food_name)).getText().toString());
        // The kcal text shows the food's calorie with no per-100 g unit.
        assertEquals("116千卡", ((TextView) row.findViewById(R.id.tv_food_kcal)).getText().toString());

        row.performClick();
        Intent next = nextStarted();
        assertEquals(AddFoodActivity.class.getName(), next.getComponent().getClassName());
        // The food is passed on as a JSON string in the data extra, which AddFoodActivity reads.
        assertEquals("米饭", new JSONObject(next.getStringExtra("data")).getString("name"));

        // The earlier toast is cleared, so the toast() check at the end sees only what this search
        // produces.
        ShadowToast.reset();
        query.setText("石头");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        // When nothing matches, the list is hidden, the empty view is shown, and no toast appears.
        assertEquals(View.GONE, list.getVisibility());
        assertNull(toast());
    }
}
