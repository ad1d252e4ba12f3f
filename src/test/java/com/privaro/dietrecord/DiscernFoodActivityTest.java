/*
 * Checks that DiscernFoodActivity, given a PicDiscernBean with a picture path and recognised names
 * with scores, shows the picture and one row per food. Calorie and thumbnail come from the
 * food-info service, and the similarity comes from the score. The reset button closes the screen.
 */
package com.privaro.dietrecord;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privaro.ServiceTest;
import com.privaro.bean.PicDiscernBean;
import com.privaro.miaocloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.privaro.DietTestKit.await;
import static com.privaro.DietTestKit.newMember;
import static com.privaro.DietTestKit.png;
import static com.privaro.DietTestKit.shownPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B7: the uploaded picture and its foods, completed from diet/getFoodInfoByNameList; reset -> back (tap: DietFlowTest). */
@RunWith(RobolectricTestRunner.class)
public class DiscernFoodActivityTest extends ServiceTest {

    @Test
    public void listsRecognisedFoodsWithCaloriesAndThumbnails() throws Exception {
        newMember();
        // Only the picture path, the names and the scores are set; calories and thumbnails are
        // left for the screen to look up.
        PicDiscernBean found = new PicDiscernBean();
        found.setPictureUrl(png("meal", Color.RED).getAbsolutePath());
        found.setFoodInfoList(Arrays.asList(food("苹果", 0.95), food("西红柿", 0.9)));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DiscernFoodActivity.class).putExtra("picDiscernBean", found);
        DiscernFoodActivity activity = Robolectric.buildActivity(DiscernFoodActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.recrcleView);
        // The rows appear only after the lookup finishes, so the test waits for both of them.
        await("the foods", () -> list.getChildCount() == 2);

        View tomato = list.getChildAt(1);
        assertEquals("西红柿", text(tomato, R.id.tv_food_name));
        // The calorie text is per 100 g and comes from the service, not from the bean.
        assertEquals("20千卡/100克", text(tomato, R.id.tv_food_kg_kcal));
        // A score of 0.9 is shown as a percentage: 0.9 × 100 gives 90.0%.
        assertEquals("相识度90.0%", text(tomato, R.id.tv_similarity));
        // The expected thumbnail pixel is read at (1, 1) from the bitmap shown in the row's icon.
        assertEquals(Color.rgb(0xE0, 0x44, 0x2F), shownPicture(tomato.findViewById(R.id.iv_food_icon)).getPixel(1, 1));
        // The large view shows the red picture whose path the bean carried.
        assertEquals(Color.RED, shownPicture(activity.findViewById(R.id.iv_disrern_food_pic)).getPixel(1, 1));

        activity.findViewById(R.id.btn_reset).performClick();
        assertTrue(activity.isFinishing());
    }

    private static PicDiscernBean.FoodInfoListBean food(String name, double score) {
        PicDiscernBean.FoodInfoListBean food = new PicDiscernBean.FoodInfoListBean();
        food.setName(name);
        food.setScore(score);
        return food;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
