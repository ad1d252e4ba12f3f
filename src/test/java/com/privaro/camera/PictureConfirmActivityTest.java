/*
 * Checks PictureConfirmActivity. It shows the photo named by the "path" extra. Its food label
 * follows the checked choice. onActivityResult fills the food lines in two ways, by result code 2
 * or 3. ServiceServer is started before each test, and NATIVE graphics mode decodes the bitmap for
 * real, so its size can be checked.
 */
package com.privaro.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaro.miaocloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servicestub.ServiceServer;

import static org.junit.Assert.assertEquals;

/** B11: the photo, the checked choice, and the two result codes that fill the food lines. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureConfirmActivityTest {

    @Before
    public void setUp() {
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
    }

    private static String text(PictureConfirmActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePhotoAndTheCheckedChoice() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.jpeg");
        // The odd 46 px size proves that the shown bitmap was decoded from this file.
        Bitmap photo = Bitmap.createBitmap(46, 46, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureConfirmActivity.class)
                .putExtra("path", file.getPath());
        PictureConfirmActivity activity =
                Robolectric.buildActivity(PictureConfirmActivity.class, intent).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_pic)).getDrawable()).getBitmap();
        assertEquals(46, shown.getWidth());
        // The label of the choice checked at start, before any click.
        assertEquals("食物：米饭", text(activity, R.id.food_name));
        activity.findViewById(R.id.radioButton3).performClick();
        // Clicking another choice changes the label to that choice's food.
        assertEquals("食物：馒头", text(activity, R.id.food_name));
    }

    @Test
    public void resultTwoLabelsTheEnteredFoodAndResultThreeShowsItAsGiven() {
        // Built without a path extra; only the result handling is used.
        PictureConfirmActivity activity = Robolectric.buildActivity(PictureConfirmActivity.class).setup().get();

        // Code 2 puts the name after "食物：" and joins number and unit after "数量：", for example "2"
        // and "个" give "数量：2个".
        activity.onActivityResult(1, 2, new Intent().putExtra("food_name", "苹果")
                .putExtra("enter_num", "2").putExtra("enter_unit", "个"));
        assertEquals("食物：苹果", text(activity, R.id.food_name));
        assertEquals("数量：2个", text(activity, R.id.tv_food_number));
        // The calorie line reads 5000 even though no energy extra is passed.
        assertEquals("热量：5000", text(activity, R.id.tv_food_unit));

        // Code 3 sets the name, number and energy extras exactly as given, with no prefixes.
        activity.onActivityResult(1, 3, new Intent().putExtra("food_name", "香蕉")
                .putExtra("food_number", "1根").putExtra("food_energy", "89千卡"));
        assertEquals("香蕉", text(activity, R.id.food_name));
        assertEquals("1根", text(activity, R.id.tv_food_number));
        assertEquals("89千卡", text(activity, R.id.tv_food_unit));
    }
}
