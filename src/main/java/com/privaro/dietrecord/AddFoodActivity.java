/*
 * Lets the user choose a quantity and unit for one food passed in as JSON, then hands the choice
 * to the diet record. onCreate binds the views and then parses the "data" extra. The name,
 * thumbnail and per-100 g calorie fill the header, and the food's units list gets a gram entry at
 * index 0 before it goes to AddFoodAdapter. Picking a unit in the gallery rebuilds the ruler's
 * scale. Every ruler move recomputes the shared weight and totalCalorie fields, which confirm
 * packs with unit, foodName and thumbUrl into a FoodBean for DietRecordActivity.
 */
package com.privaro.dietrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privaro.bean.FoodBean;
import com.privaro.customview.GalleryRecyclerView;
import com.privaro.customview.RulerView;
import com.privaro.customview.imageview.SmartImageView;
import com.privaro.miaocloud.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFoodActivity extends Activity {
	private RulerView rulerView;
	private TextView selectWeightView;
	private TextView kcalView;

	private TextView foodNameView;
	private TextView energyView;
	private SmartImageView iconView;
	private GalleryRecyclerView indicatorView;
	private AddFoodAdapter adapter;
	/**
	 * The food's unit entries, each with "unit" and "calorie". The same array object is handed to
	 * the adapter, so a position reported by the gallery indexes it directly.
	 */
	private JSONArray units;
	String tag = AddFoodActivity.class.getSimpleName();

	private TextView selectedNameView;
	private DecimalFormat decimalFormat;

	private double totalCalorie;// 用户选择数量对应的总卡路里
	private float weight;// 用户选择的单位实际数量
	private String unit="\u514b";//用户选择单位

	/**
	 * Kept from the intent JSON so that confirm can copy them into the FoodBean.
	 */
	private String foodName,thumbUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_food);
		// With the "#.0" pattern a total always shows one decimal and drops a zero integer part,
		// e.g. 78 prints as 78.0 and 0.5 as .5.
		decimalFormat = new DecimalFormat("#.0");
		// Views must be bound first, since loadFoodFromIntent writes into them and into the
		// adapter created there.
		bindViews();
		loadFoodFromIntent();
	}
    /**
     * 从Intent中加载食物数据
     */
	private void loadFoodFromIntent() {
		final String data = getIntent().getStringExtra("data");
		JSONObject jsonObject = null;
		// If parsing fails, jsonObject stays null: the header views stay empty and no units reach
		// the adapter.
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject != null) {
			foodName = jsonObject.optString("name");
			thumbUrl = jsonObject.optString("thumb_image_url");
			foodNameView.setText(foodName);
			energyView.setText(jsonObject.optString("calorie") + "\u5343\u5361/100\u514b");
			iconView.setImageUrl(thumbUrl);

			units = jsonObject.optJSONArray("units");//获取食物单位
			// optInt gives 0 when "calorie" is absent. This per-100 g value becomes the gram
			// entry's calorie, which the gram branch of onValueChange divides by 100.
			final int calorie = jsonObject.optInt("calorie");
			if (units == null){
				units = new JSONArray();
			}
			//为食物添加默认单位：克 并存放到第一个位置
			JSONObject unitObj = new JSONObject();
			try {
				unitObj.put("calorie", calorie);
				unitObj.put("unit", "\u514b");
				// Index 0 is the entry the adapter highlights on bind and the one onViewSelected
				// resets, so the default unit has to sit there. A 克 entry already first (per gram) is
				// replaced; otherwise the food's units move up one place.
				JSONObject firstUnit = units.optJSONObject(0);
				if (firstUnit == null || !"\u514b".equals(firstUnit.optString("unit"))) {
					// Example: for units [A, B], i=2 copies B to index 2 and i=1 copies A to index
					// 1, giving [A, A, B]; the put below then makes it [gram, A, B].
					for (int i = units.length(); i > 0; i--) units.put(i, units.get(i - 1));
				}
				units.put(0,unitObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The first scale is always in grams, matching the gram entry placed at index 0.
			setupRuler(rulerView, 0, 999, 0, 10, 1.0f, 10, calorie);//初始化数据尺，按克给刻度
			adapter.setUnits(units);//将食物单位数据传递给adapter
		}
	}

	/**
	 * 初始化数据尺
	 * @param rulerView  数据尺
	 * @param startValue  起始值
	 * @param endValue    结束值
	 * @param originValueSmall  小刻度起始值
	 * @param smallPartitionCount  小分区数量 即除的份数
	 * @param minValue   表示最小刻度，即两个小刻度之间的差值
	 * @param partitionValue   相对小刻度的间隔 即倍数
	 * @param calorie   所选单位的卡路里值
     */
	private void setupRuler(final RulerView rulerView, final int startValue,
							final int endValue,final int originValueSmall,final int smallPartitionCount,final float minValue, final int partitionValue,final double calorie) {
		rulerView.setStartValue(startValue);
		rulerView.setEndValue(endValue);
		rulerView.setPartitionWidthInDP(100f);
		rulerView.setPartitionValue(partitionValue);
		rulerView.setSmallPartitionCount(smallPartitionCount);
		rulerView.setMinValue(minValue);
		rulerView.setOriginValueSmall(originValueSmall);
		// Each setupRuler call installs a fresh listener that captures this call's calorie, so
		// totals always use the calorie of the last selected unit.
		rulerView.setValueChangeListener(new RulerView.OnValueChangeListener() {

			@Override
			public void onValueChange(int intVal, int fractionVal) {
				Log.e(tag,"intval=====:"+intVal+"fltval======:"+fractionVal+"position======:"+originValueSmall);
				// The branch is chosen by the small partition count set above: the gram scale uses
				// 10 and every other unit uses 2.
				if (rulerView.getmSmallPartitionCount() == 10) {
					//单位为克的情况，卡路里按每100克计算
					weight = intVal + fractionVal ;
					selectWeightView.setText((int) weight+"");
					// Example: 150 at 52 kcal per 100 g gives 150 * 52 / 100 = 78.0.
					totalCalorie = weight * calorie / 100;
					kcalView.setText(decimalFormat.format(totalCalorie) + "\u5343\u5361");
				} else {
					//非克的其他单位
					weight = intVal + fractionVal / 2.0f;
					selectWeightView.setText(weight+"");
					// Here calorie counts per unit. Example: intVal 2 with fractionVal 1 gives 2.5
					// units, and at 120 kcal per unit the total is 2.5 * 120 = 300.0.
					totalCalorie = weight * calorie;
					kcalView.setText(decimalFormat.format(totalCalorie) + "\u5343\u5361");
				}
			}
		});
	}

	private void bindViews() {
		findViewById(R.id.ll_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rulerView = findViewById(R.id.ruler);
		selectWeightView = findViewById(R.id.tv_select_weight);
		kcalView = findViewById(R.id.tv_kcal);
		foodNameView = findViewById(R.id.tv_food_name);
		energyView = findViewById(R.id.tv_energy_quality);
		iconView = findViewById(R.id.iv_add_food_icon);
		indicatorView = findViewById(R.id.indicator);
		adapter = new AddFoodAdapter(this);
		indicatorView.setAdapter(adapter);

		indicatorView.setTouchDownlistem(new GalleryRecyclerView.TouchDownListem() {
			@Override
			public void onTouchDown() {

			}
		});
		//单位点击监听
		indicatorView.setOnViewSelectedListener(new GalleryRecyclerView.OnViewSelectedListener() {
			@Override
			public void onViewSelected(View view, int position) {
				// Selections that arrive before units are loaded are ignored.
				if(units == null || units.length()==0){
					return;
				}
				// position indexes the same array the adapter shows, with the gram entry at 0.
				JSONObject selectedUnit = units.optJSONObject(position);
				double calorie = selectedUnit.optDouble("calorie");//获取用户选择的单位卡路里值
				unit = selectedUnit.optString("unit");//获取用户选择的单位
				//按所选单位重新设置数据尺刻度
				if ("\u514b".endsWith(unit)) {
					// Only the gram entry holds a per-100 g value, which suits the gram branch's
					// division by 100; the other entries hold calorie per unit.
					setupRuler(rulerView, 0, 999, 0, 10, 1.0f, 10, calorie);//按克给刻度
				} else {
					setupRuler(rulerView, 0, 99, -198,2, 0.5f, 1, calorie);//其他单位，每个小刻度0.5
				}
				// The previous choice and the index 0 item, which the adapter highlights on bind,
				// go grey first; the tapped item then takes the selected color and becomes the new
				// previous choice.
				if(selectedNameView != null){
					selectedNameView.setTextColor(getResources().getColor(R.color.sdk_9E9E9E));
				}
				if (adapter != null) {
					adapter.setItemTextColor(0, R.color.sdk_9E9E9E);
				}
				TextView nameView = view.findViewById(R.id.tv_name);
				nameView.setTextColor(getResources().getColor(R.color.sdk_73b943));
				selectedNameView = nameView;
			}
		});
	}

	/**
	 * Before the ruler reports any value, weight and totalCalorie are still 0. The float weight
	 * becomes a string such as "150.0", and the total is truncated, e.g. 78.9 becomes 78.
	 */
	public void confirm(View view) {
		Intent intent = new Intent(this, DietRecordActivity.class);
		FoodBean foodBean = new FoodBean();
		foodBean.setFood_name(foodName);
		foodBean.setFoodNum(weight + "");
		foodBean.setUnit(unit);
		foodBean.setTotalCalorie((int) totalCalorie);
		foodBean.setImage_url(thumbUrl);
		intent.putExtra("bean",foodBean);
		startActivity(intent);
	}
}
