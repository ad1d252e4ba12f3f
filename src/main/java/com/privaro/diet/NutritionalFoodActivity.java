/*
 * Shows one day's diet: a header with calorie figures and a date picker, then the day's meals as
 * grouped food lists. onResume and each date choice call loadDayData, which asks the manager for
 * the calorie summary, answered by a callback that fills the header, and for the meal details,
 * which arrive later in setData and are parsed by bindDietData into an ordered map of meal to rows
 * for the adapter. The adapter's foot buttons call refreshData to rebuild from the cached JSON,
 * and a swipe delete goes through a confirm dialog and the manager, whose reply makes setData
 * reload the same date.
 */
package com.privaro.diet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privaro.Constant;
import com.privaro.customview.CalendarDialog;
import com.privaro.customview.ChaosRecyclerView;
import com.privaro.customview.OnItemDeleteListener;
import com.privaro.dialog.ConfirmDialog;
import com.privaro.dialog.SDKLoadingDailog;
import com.privaro.interfaces.SDKInterface;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;
import com.privaro.urlhttp.CallBackUtil;
import com.privaro.utils.SDKTimeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutritionalFoodActivity extends Activity implements View.OnClickListener, SDKInterface.Data {


    private ChaosRecyclerView recyclerView;
    private GroupRecyAdapter adapter;
    /**
     * Per-meal working lists, replaced with new ones for every meal so lists already stored in
     * groupedFoods are not changed by later meals.
     */
    ArrayList<NutritionalFoodBean.ListBean> groupItems;
    ArrayList<NutritionalFoodBean.ListBean> childItems;
    private TextView dateView;
    /**
     * Starts at today. The calendar dialog changes it, and it is reused to reload on resume and
     * after a delete.
     */
    private String selectedDate = SDKTimeUtil.getTodayDate();
    private TextView alreadyCaloricView;
    private TextView sportConsumeView;
    private TextView lackEnergyView;
    private TextView declareView;
    /**
     * Last meal-detail response, kept so refreshData can rebuild collapsed or expanded lists
     * without a new request.
     */
    private JSONObject dietData;
    private String currentMealName;
    private SDKLoadingDailog loadingDialog;
    private ConfirmDialog confirmDialog;
    /**
     * Meal header to its rows, in dietList order; NutritionalFoodBean keeps Object identity
     * equality, so every new header bean is a separate key.
     */
    protected LinkedHashMap<NutritionalFoodBean, ArrayList<NutritionalFoodBean.ListBean>> groupedFoods = new LinkedHashMap<>();
    private int pageSize = 10;

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("营养膳食");

        recyclerView = findViewById(R.id.rv_list);
        // The custom manager lets vertical scrolling be toggled; it is vertical and scrollable by
        // default.
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(this);
        recyclerView.setLayoutManager(customGridLayoutManager);

        adapter = new GroupRecyAdapter(this);
        recyclerView.setAdapter(adapter);
        // Inflated with no parent, so any layout params on the header's root are not applied.
        View header = LayoutInflater.from(this).inflate(R.layout.item_list_header, null);
        header.findViewById(R.id.ll_date).setOnClickListener(this);
        dateView = header.findViewById(R.id.tv_date);
        lackEnergyView = header.findViewById(R.id.tv_lack_energy);
        alreadyCaloricView = header.findViewById(R.id.tv_already_caloric);
        sportConsumeView = header.findViewById(R.id.tv_sport_consume);
        declareView = header.findViewById(R.id.tv_declare);
        // Setting the header makes it adapter row 0, so every data row sits one position further
        // down.
        adapter.setHeaderView(header);

    }

    /**
     * position is an adapter position from the delete listener; the header row makes the items
     * index position - 1.
     */
    private void showDeleteDialog(final int position) {
        if (confirmDialog==null){
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is built once and reused; the listener is replaced on each show so it
        // captures the current position.
        confirmDialog.show();
        confirmDialog.setClickListener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                confirmDialog.dismiss();
                NutritionalFoodBean.ListBean deleteBean = adapter.getItems().get(position-1);
                long id = deleteBean.getId();
                Log.e("huang", "删除的信息Id为===========" + id);
                // The id is sent as a string; the manager reports back through setData with the
                // delete action, which reloads the day.
                MiaoPrivaRoManager.getInstance().deleteFood(id+"",NutritionalFoodActivity.this);

            }

            @Override
            public void doCancel() {
                confirmDialog.dismiss();
            }
        });

    }

    private void loadDayData(String date) {
        // Registering here routes the meal-detail and delete replies to setData.
        MiaoPrivaRoManager.getInstance().setDataListener(this);
        //营养状态
        MiaoPrivaRoManager.getInstance().getCaloricIntakeState(MiaoPrivaRoManager.getInstance().getProfileId(), date, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {

            }

            @Override
            public void onResponse(Object response) {
                parseCaloricState((String) response);
            }

            private void parseCaloricState(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONObject data= jsonObject.optJSONObject("data");
                    // A response without a data object leaves the header unchanged.
                    if (data==null) return;;
                    int remainCaloric = data.optInt("remainCaloric",0);
                    // Only the declare message depends on the remaining calories; the three
                    // setText calls after the else run for every response with data, showing 0 for
                    // any missing key.
                    if (remainCaloric>0){
                        declareView.setText("再吃这么多，保持合理膳食");
                    }else
                        declareView.setText("今日已超建议量，去运动吧");
                        lackEnergyView.setText(data.optInt("daysSuggestCaloric",0)+"");
                        alreadyCaloricView.setText(data.optInt("alreadyCaloric",0)+"");
                        sportConsumeView.setText(data.optInt("walkCalorie",0)+"");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        //膳食详情
        MiaoPrivaRoManager.getInstance().getThreeMealsDetail(MiaoPrivaRoManager.getInstance().getProfileId(), date);

    }



    /**
     * Rebuilds groupedFoods from dietData and hands it to the adapter; expanded decides whether
     * meals with more than five entries show all foods or only the first five, followed by a foot
     * row either way.
     */
    private void bindDietData(boolean expanded) {
        // Cleared first; the returns below leave the map empty without calling setGroups.
        groupedFoods.clear();
        if (dietData==null) return;
        JSONArray dietList=dietData.optJSONArray("dietList");
        if (dietData==null) return;
        if (dietList==null) return;
            for (int i = 0; i < dietList.length(); i++) {
                groupItems=new ArrayList<>();
                childItems=new ArrayList<>();
                groupItems.clear();
                childItems.clear();
                JSONObject meal= dietList.optJSONObject(i);

                JSONArray mealDetail=meal.optJSONArray("dietDetail");
                //子元素数据
                if (mealDetail!=null&&mealDetail.length()>0){
                    for (int j = 0; j < mealDetail.length(); j++) {
                        JSONObject mealDetailData= mealDetail.optJSONObject(j);
                        // Null entries are skipped, so childItems can hold fewer rows than the
                        // array length.
                        if (mealDetailData==null) continue;
                        NutritionalFoodBean.ListBean nutritionalFood = new NutritionalFoodBean.ListBean();
                        nutritionalFood.setFood_name(mealDetailData.optString("itemName"));
                        nutritionalFood.setFood_energy(mealDetailData.optString("calorie"));
                        // Number and unit are joined with no separator, so itemNum 2 and itemUnit
                        // g give "2g".
                        nutritionalFood.setFood_num(mealDetailData.optString("itemNum")+mealDetailData.optString("itemUnit"));
                       nutritionalFood.setUrl(mealDetailData.optString("pictureUrl"));
                        // The id is kept for deletion; optLong gives 0 when it is missing.
                        nutritionalFood.setId(mealDetailData.optLong("id"));
                        childItems.add(nutritionalFood);

                    }
                }
                NutritionalFoodBean.ListBean footBean = new NutritionalFoodBean.ListBean();
                // Example with seven entries: expanded gives seven foods then the foot row (eight
                // rows); collapsed gives the first five foods and the foot row at index 5 (six
                // rows).
                if (mealDetail!=null&&mealDetail.length()>5){
                    footBean.setShow_group_foot(true);
                    // The foot row's name is appended to the expand/collapse button text by the
                    // adapter.
                    footBean.setFood_name("早饭");
                    if (expanded){
                        //展开状态，不隐藏
                        groupItems.addAll(childItems);
                        groupItems.add(childItems.size(),footBean);
                    }else {
                        //隐藏状态，展示5个
                    for (int j = 0; j < childItems.size(); j++) {
                        if (j<5) {
                            groupItems.add(childItems.get(j));
                        }
                    }
                        groupItems.add(5,footBean);
                    }

                }else if (mealDetail!=null&&mealDetail.length()>0&&mealDetail.length()<=5){
                    // One to five entries show every food and no foot row; with none, the list
                    // stays empty and the adapter marks the meal empty.
                    groupItems.addAll(childItems);
                }

                NutritionalFoodBean foodBean = new NutritionalFoodBean();
                // Names come from the meal's index in dietList: 0 to 3 map to the four meal names,
                // and a later index keeps the name left by the previous meal because
                // currentMealName is a field.
                if (i==0){
                    currentMealName="早餐";
                   }else  if (1==i){
                    currentMealName="午餐";

                }else if (2==i){
                    currentMealName="晚餐";

                }else if (3==i){
                    currentMealName="加餐";

                }
                foodBean.setGroupName(currentMealName);
                foodBean.setBestEnergy(meal.optString("calorieSuggest"));
                foodBean.setStatus(meal.optString("calorieEvaluate"));
                // Every meal shows the photo button, which the adapter uses to open the diet
                // record screen for that meal.
                foodBean.setShowPhotoIcon(true);
                groupedFoods.put(foodBean,groupItems);
            }

        // The adapter gets the new map; the delete listener set next only forwards the touched
        // adapter position to the confirm dialog.
        adapter.setGroups(groupedFoods);
        //添加删除功能
        recyclerView.setOnItemDeleteListener(new OnItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                showDeleteDialog(position);
            }
        });

    }
    /**
     * Called by the adapter's foot button; rebuilds from the cached dietData without a network
     * request.
     */
    public void refreshData(boolean expanded){
     bindDietData(expanded);
    }


    @Override
    public void cancleProgress() {
        // Guards a call that comes before any showProgress; only the most recently created dialog
        // is dismissed.
        if (loadingDialog!=null)
            loadingDialog.dismiss();
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ll_date == id) {
            // The dialog opens on the current date; picking one updates the header label and
            // reloads that day.
            CalendarDialog.Builder builder = new CalendarDialog.Builder(this);
            builder.setCurrentDate(selectedDate);
            builder.create().show();
            builder.setItemClickListener(new CalendarDialog.onItemClickListener() {
                @Override
                public void onDateSelected(String date) {
                    selectedDate = date;
                    dateView.setText(selectedDate);
                    loadDayData(selectedDate);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nutritional_meals);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made in the diet record screen or by a
        // delete show up.
        loadDayData(selectedDate);
    }

    @Override
    public void setData(String action, JSONObject data) {
        // Actions are matched by suffix; a meal-detail reply always rebuilds collapsed, and a
        // delete reply reloads the selected date.
        if (action.endsWith(Constant.threeMealsDetailAction)) {
            //膳食详情
            dietData=data;
            bindDietData(false);

        } else if (action.endsWith(Constant.deleteFoodAction)) {
            loadDayData(selectedDate);
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call, replacing the reference that cancleProgress
     * dismisses.
     */
    @Override
    public void showProgress() {
        //创建对话框
        loadingDialog = new SDKLoadingDailog.Builder(this)
                .setMessage("加载中...")//加载的提示语
                .setCancelable(false)//是否可以点击取消
                .create();//创建对话框

        loadingDialog.show();
    }
}
