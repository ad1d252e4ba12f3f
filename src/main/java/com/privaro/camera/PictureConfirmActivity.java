/*
 * Shows a captured photo from the path given in the launching intent, both in a plain ImageView
 * and in a NiceImageView. It then labels the food picked in a radio group, and replaces the food,
 * quantity and energy labels with results that other screens return under result codes 2 or 3.
 */
package com.privaro.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privaro.miaocloud.R;

public class PictureConfirmActivity extends Activity {
	String tag=PictureConfirmActivity.class.getSimpleName();
	ImageView picImage;
	private NiceImageView circleImage;
	private RadioGroup choiceGroup;
	private TextView foodNameView;
	private TextView foodNumberView;
	private TextView foodEnergyView;


	private void initViews() {
		picImage = findViewById(R.id.iv_pic);
		circleImage = findViewById(R.id.circleView);
		choiceGroup = findViewById(R.id.rg_choice);
		final RadioButton radioButton = findViewById(choiceGroup.getCheckedRadioButtonId());
		choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				final RadioButton radioButton = findViewById(checkedId);
				foodNameView.setText("食物：" + radioButton.getText());
			}
		});
		foodNameView = findViewById(R.id.food_name);
		foodNameView.setText("食物：" + radioButton.getText());
		foodNumberView = findViewById(R.id.tv_food_number);
		foodEnergyView = findViewById(R.id.tv_food_unit);
	}

	private void loadPicture() {
		String path = getIntent().getStringExtra("path");
		Log.d(tag, "path=============" + path);
		// decodeFile returns null if the file cannot be decoded, which leaves both image views
		// empty.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		circleImage.setImageBitmap(bitmap);
		picImage.setImageBitmap(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 builds prefixed labels; the quantity joins the number and unit directly, so "3"
		// and "碗" show as "数量：3碗".
		if (resultCode == 2) {
			String food_name = data.getStringExtra("food_name");
			String enter_num = data.getStringExtra("enter_num");
			String enter_unit = data.getStringExtra("enter_unit");
			foodNameView.setText("食物：" + food_name);
			foodNumberView.setText("数量：" + enter_num + enter_unit);
			foodEnergyView.setText("热量：5000");
		}else if(resultCode==3){
			// Code 3 strings are shown as given, with no prefixes added.
			String foodName = data.getStringExtra("food_name");
			String foodNumber = data.getStringExtra("food_number");
			String foodEnergy = data.getStringExtra("food_energy");
			foodNameView.setText(foodName);
			foodNumberView.setText(foodNumber);
			foodEnergyView.setText(foodEnergy);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_confirm);
		initViews();
		loadPicture();
	}
}
