/*
 * Shows a recognized food picture with its candidate foods, asks the manager for details of those
 * foods by name, and fills in thumbnails and calories before showing the list. onCreate builds the
 * views and adapter first. initData then reads the PicDiscernBean extra, joins the food names into
 * one string and sends a request tagged with Constant.foodInfoByNameListAction, passing this
 * activity as the listener. The reply arrives in setData, which copies each returned entry onto
 * the food at the same index, so the reply's order must match the order of the names sent. The
 * list stays empty until that reply arrives.
 */
package com.privaro.dietrecord;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privaro.Constant;
import com.privaro.bean.PicDiscernBean;
import com.privaro.customview.imageview.SmartImageView;
import com.privaro.interfaces.SDKInterface;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscernFoodActivity extends Activity implements View.OnClickListener,SDKInterface.Data{

    private SmartImageView picture;//图片
    private RecyclerView recyclerView;//食物列表
    private DiscernAdapter adapter;
    private List<PicDiscernBean.FoodInfoListBean> foodInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discern_food);
        // initView must run first because initData writes the picture URL into the view it looks
        // up.
        initView();
        initData();

    }

    private void initView() {
        picture = findViewById(R.id.iv_disrern_food_pic);
        recyclerView = findViewById(R.id.recrcleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adapter = new DiscernAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_reset).setOnClickListener(this);
    }

    private void initData() {
        PicDiscernBean picDiscernBean = getIntent().getParcelableExtra("picDiscernBean");
        picture.setImageUrl(picDiscernBean.getPictureUrl());
        StringBuilder builder = new StringBuilder();
        foodInfoList = picDiscernBean.getFoodInfoList();
        // Each name is followed by a comma, the last one included, e.g. foods A and B give "A,B,".
        for ( PicDiscernBean.FoodInfoListBean foodInfoListBean : foodInfoList){
            builder.append(foodInfoListBean.getName()+",");
        }
        MiaoPrivaRoManager.getInstance().getFoodInfoByNameList(Constant.foodInfoByNameListAction,builder.toString(),this);
    }

    /**
     * No loading indicator is shown for this request; both progress callbacks do nothing.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void cancleProgress() {

    }

    @Override
    public void setData(String type, JSONObject jsonObject) {
        // Only replies to the name-list request are handled; any other type reaching this listener
        // is ignored.
        if(type.equals(Constant.foodInfoByNameListAction)){
            JSONArray data = jsonObject.optJSONArray("data");
            if(data!=null&&data.length()!=0){
                for (int i = 0; i < data.length(); i++) {
                    JSONObject foodData = data.optJSONObject(i);
                    // Stops at the first entry that is not an object, leaving that food and all
                    // later ones without a thumbnail or calorie value.
                    if(foodData==null)
                        break;
                    String thumbImageUrl = foodData.optString("thumbImageUrl");//缩略图
                    int calorie = foodData.optInt("calorie");//热量
                    foodInfoList.get(i).setThumb_image_url(thumbImageUrl);
                    foodInfoList.get(i).setCalorie(calorie);

                }
                // The adapter gets the same list instance, now enriched; an empty or missing data
                // array leaves the list unshown.
                adapter.setFoodList(foodInfoList);
            }
        }
    }

    /**
     * Closes the screen; taking a View lets it serve as a click handler.
     */
    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The reset button only closes this screen, returning to whatever launched it.
            case R.id.btn_reset:
                finish();
                break;
        }
    }

    List<String> nameList = new ArrayList<>();
}
