/*
 * Collects the foods for one meal and submits them through MiaoPrivaRoManager. Foods arrive as
 * FoodBean extras from AddFoodActivity, in onCreate or onNewIntent, or from voice recognition. All
 * of them are kept in the foods list that RecordAdapter shows. Photos are uploaded, and their
 * recognition result opens DiscernFoodActivity instead. Uploads and recordFood pass this activity
 * as the SDKInterface.Data receiver with a type string ("audio", "pic", "addfood") that setData
 * uses to route each reply. A swipe reveals a delete action, and the footer's confirm button sends
 * every food with today's date and the meal type.
 */
package com.privaro.dietrecord;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.core.PermissionHelper;
import com.privaro.bean.AudioDiscernBean;
import com.privaro.bean.FoodBean;
import com.privaro.bean.PicDiscernBean;
import com.privaro.camera.TaskCameraUtil;
import com.privaro.camera.TaskCustomCameraActivity;
import com.privaro.dialog.SDKPhotoDialog;
import com.privaro.diet.NutritionalFoodActivity;
import com.privaro.interfaces.SDKInterface;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;
import com.privaro.utils.CacheManager;
import com.privaro.utils.SDKTimeUtil;
import com.privaro.utils.TaskToast;
import com.privaro.utils.Util;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食记录
 */
public class DietRecordActivity extends Activity  implements View.OnClickListener,SDKInterface.Data {
    private SwipeMenuRecyclerView recyclerView;
    private RecordAdapter adapter;
    private View emptyView;
    private View progressView;
    private View dataView;
    private View confirmButton;
    /**
     * Display name of the meal, read from the cache in initViews and sent as dietType for every
     * food.
     */
    private String mealType;

    String tag = DietRecordActivity.class.getSimpleName();

    /**
     * One list for the whole screen: adds and deletes change it in place, and it is then passed
     * again to setFoodList so the rows follow.
     */
    List<FoodBean> foods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_record);
        initViews();
        addFoodFromIntent();
    }

    private void initViews() {
        // Microphone access is asked for up front. Request code 300 ties success to onSucessAudio,
        // which calls prepareAudio.
        PermissionHelper.with(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .requestCode(300)
                .lisener(this)
                .request();

        TextView tvtitle = findViewById(R.id.tv_title);
        tvtitle.setText("\u996e\u98df\u8bb0\u5f55");
        // Known keys (the day screen's four meals) are mapped to display strings, and any other
        // stored value is shown as is. The mapped string, not the key, is later sent as dietType.
        mealType = CacheManager.getInstance(getApplication(), "TASK_SDK2.0").read("eat_time", "breakfast");
        TextView mealTypeView = findViewById(R.id.tv_time);
        if ("breakfast".equals(mealType)) {
            mealType = "\u65e9\u9910";
        } else if ("lunch".equals(mealType)) {
            mealType = "\u5348\u9910";
        } else if ("dinner".equals(mealType)) {
            mealType = "\u665a\u9910";
        } else if ("extra".equals(mealType)) {
            mealType = "\u52a0\u9910";
        }
        mealTypeView.setText(mealType);
        // The confirm button lives in this footer, so it sits after the last food and scrolls with
        // the list.
        View footer = LayoutInflater.from(this).inflate(R.layout.item_record_list_footer, null);

        recyclerView = findViewById(R.id.recy_food);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addFooterView(footer);
        adapter = new RecordAdapter(this);
        recyclerView.setSwipeMenuCreator(menuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        // Tapping a whole row only shows a toast carrying its position.
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                TaskToast.showToast("\u70b9\u51fb\u4e86\u6574\u4e2aitem" + position);
            }
        });
        recyclerView.setAdapter(adapter);
        findViewById(R.id.ll_write).setOnClickListener(this);
        findViewById(R.id.ll_picture).setOnClickListener(this);
        LinearLayout ll_voice = findViewById(R.id.ll_voice);
        ll_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On release it waits 800 ms, then stops recording and uploads the file as type
                // "audio", so setData parses the reply as voice results.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String path = MiaoPrivaRoManager.getInstance().audioDietStop2();
                            MiaoPrivaRoManager.getInstance().uploadFile("audio", path, "voice",DietRecordActivity.this);
                        }
                    }, 800);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TaskToast.showToast("\u6b63\u5728\u5f55\u97f3");
                    MiaoPrivaRoManager.getInstance().audioDietStart();
                }
                // Pressing starts recording. Returning true for the down event is what lets this
                // listener receive the matching up event.
                return true;
            }
        });
        confirmButton = footer.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        progressView = findViewById(R.id.sdk_orogress);
        dataView = findViewById(R.id.ll_data);
        emptyView = findViewById(R.id.ll_empty);
    }

    /**
     * A null bean, as from an intent without a "bean" extra, is ignored.
     */
    private void addFood(FoodBean foodBean) {
        if (foodBean != null) {
            foods.add(foodBean);
            adapter.setFoodList(foods);
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Shown again after a swipe delete of every food hid it.
            confirmButton.setVisibility(View.VISIBLE);
        }

    }

    private void addFoodFromIntent() {
        FoodBean foodBean = getIntent().getParcelableExtra("bean");
        addFood(foodBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recording resources used by the voice button.
        MiaoPrivaRoManager.getInstance().audioDietRelease();

    }

    /**
     * Every row gets a single right-side delete item, 100 dp wide and 70 dp high, with sizes
     * converted to pixels for the menu.
     */
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(DietRecordActivity.this);
            deleteItem.setText("\u5220\u9664");
            deleteItem.setBackground(R.color.sdk_red);
            deleteItem.setTextColor(getResources().getColor(R.color.sdk_ccffffff));
            deleteItem.setHeight(Util.dp2px(DietRecordActivity.this, 70));
            deleteItem.setTextSize(Util.sp2px(DietRecordActivity.this, 8));
            deleteItem.setWidth(Util.dp2px(DietRecordActivity.this, 100));
            rightMenu.addMenuItem(deleteItem);
        }
    };

    SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            // The adapter position is used directly as the index into foods, so rows must map one
            // to one to list entries in the same order.
            int adapterPosition = menuBridge.getAdapterPosition();
            foods.remove(adapterPosition);
            adapter.setFoodList(foods);
            // An empty list hides the confirm button so nothing can be submitted; the next addFood
            // shows it again.
            if (foods == null || foods.size() <= 0){
                confirmButton.setVisibility(View.GONE);
            }else{
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_write) {
            startActivity(new Intent(this, SearchFoodActivity.class));
        } else if (id == R.id.ll_picture) {
            SDKPhotoDialog.Builder builder = new SDKPhotoDialog.Builder(this);
            builder.setCancelable(true).setCameraListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(DietRecordActivity.this, TaskCustomCameraActivity.class);
                    // The camera's result comes back under this request code and is matched in
                    // onActivityResult.
                    startActivityForResult(intent, 16777216);
                }
            }).setAlbumListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storage permission is asked for each time the album is chosen; success with
                    // code 301 runs onSucess, which opens the picker.
                    PermissionHelper.with(DietRecordActivity.this)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .requestCode(301)
                    .lisener(DietRecordActivity.this)
                    .request();
                }
            }).create().show();
        } else if (id == R.id.btn_confirm) {
            // Each food becomes one object with the same profile id, today's date and meal type;
            // voiceUrl is always empty.
            JSONArray jsonArray = new JSONArray();

            String uid = MiaoPrivaRoManager.getInstance().getProfileId();
            String todayDate = SDKTimeUtil.getTodayDate();
            try {
                for (FoodBean item : foods) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("profileId", uid);
                    jsonObject.put("dateTime", todayDate);
                    jsonObject.put("dietType", mealType);
                    jsonObject.put("itemName", item.getFood_name());
                    jsonObject.put("itemNum", item.getFoodNum());
                    jsonObject.put("itemUnit", item.getUnit());
                    jsonObject.put("calorie", item.getTotalCalorie());
                    jsonObject.put("pictureUrl", item.getImage_url());
                    jsonObject.put("voiceUrl", "");
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // If a put fails, the loop stops, and the objects added before the failure are
                // still sent.
                e.printStackTrace();
            }
            // The listener is set before recordFood so that the "addfood" reply reaches setData.
            MiaoPrivaRoManager.getInstance().setDataListener(this);

            MiaoPrivaRoManager.getInstance().recordFood("addfood",jsonArray);
        }
    }

    @PermissionSuccess(requestCode = 300)
    public void onSucessAudio() {
        MiaoPrivaRoManager.getInstance().prepareAudio();
    }

    @PermissionSuccess(requestCode = 301)
    public void onSucess() {
        Intent intent = new Intent();
        // Below KitKat a GET_CONTENT request for images is used; from KitKat on the picker queries
        // external media images directly. Both return under request code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here; only a null data intent skips the upload.
        if (requestCode == 16777216) {
            if (data != null) {
                String mTakePhotoPath = data.getStringExtra("pathSavePhoto");
                Log.d(tag,  "\u83b7\u53d6\u5230\u7684\u76f8\u673a\u672c\u5730\u8def\u5f84\u4e3a =============== " + mTakePhotoPath);
                MiaoPrivaRoManager.getInstance().uploadFile("pic",mTakePhotoPath,"picture",DietRecordActivity.this);

            }
        } else if (requestCode == 0) {
            if (data != null) {
                // The picked URI is resolved to a file path, decoded with size arguments 400 and
                // 800 and saved to a new file, and that saved file is what gets uploaded as type
                // "pic".
                String galleryPath = Util.getImageAbsolutePath(this,
                        data.getData());
                Log.d(tag, "\u83b7\u53d6\u5230\u7684\u76f8\u518c\u672c\u5730\u8def\u5f84\u4e3a =============== " + galleryPath);
                Bitmap bitmap = TaskCameraUtil.getInstance().decodeSampledBitmap(galleryPath, 400, 800);
                String savePath = null;
                try {
                    savePath = TaskCameraUtil.getInstance().saveBitmap(this, bitmap);
                    Log.d(tag, "\u76f8\u518c\u7167\u7247\u4f18\u5316\u540e\u7684\u8def\u5f84\u4e3a =============== " + savePath);
                    MiaoPrivaRoManager.getInstance().uploadFile("pic",savePath,"picture",DietRecordActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(tag,  "\u76f8\u518c\u56fe\u7247\u538b\u7f29\u5931\u8d25");
                }
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Appends a food confirmed in AddFoodActivity when this existing screen receives a new
        // intent, keeping the foods already listed.
        FoodBean foodBean = intent.getParcelableExtra("bean");
        addFood(foodBean);
    }

    @Override
    public void setData(String type,JSONObject jsonObject) {
        // Only a null reply whose type is exactly "addfood" gets past this check. The routing
        // below uses endsWith, so any type ending in these words also matches.
        if (jsonObject == null && !type.equals("addfood")){
            return;
        }
        String msg="";
        // A successful record ignores the reply body, shows a toast and moves on to
        // NutritionalFoodActivity.
        if (type.endsWith("addfood")){
            TaskToast.showToast("\u8bb0\u5f55\u6210\u529f");
            startActivity(new Intent(this,NutritionalFoodActivity.class));
            return;
        }else if (type.endsWith("pic")){
            Log.e(tag, "\u8fd4\u56de\u7ed3\u679c\u662f===" + jsonObject.toString());
            // fastjson maps the reply into PicDiscernBean; a missing or empty foodInfoList only
            // shows a toast and stops.
            PicDiscernBean picDiscernBean = JSON.parseObject(jsonObject.toString().trim(), PicDiscernBean.class);
            List<PicDiscernBean.FoodInfoListBean> foodInfoList = picDiscernBean.getFoodInfoList();
            if (foodInfoList == null || foodInfoList.size() == 0) {
                msg = "\u60a8\u62cd\u7684\u4e0d\u662f\u83dc\uff0c\u8bf7\u91cd\u62cd";
                TaskToast.showToast(msg);
                return;
            }
            // Recognized foods are passed on to DiscernFoodActivity; nothing is added to this
            // screen's list here.
            Intent intent = new Intent(this, DiscernFoodActivity.class);
            intent.putExtra("picDiscernBean",picDiscernBean);
            startActivity(intent);
        }else if (type.endsWith("audio")){
            Log.e(tag, "\u8bed\u97f3\u7ed3\u679c\u662f===" + jsonObject.toString());
            AudioDiscernBean audioDiscernBean = JSON.parseObject(jsonObject.toString().trim(), AudioDiscernBean.class);
            String code = audioDiscernBean.getCode();
            // A reply with code "2000" is treated as an error: it shows a toast and stops before
            // any data is read.
            if ("2000".equals(code)){
                msg = "\u6570\u636e\u5f02\u5e38";
                TaskToast.showToast(msg);
                return;
            }
            List<AudioDiscernBean.DataBean> dataList = audioDiscernBean.getData();
            // A missing or empty result list also only shows a toast and stops.
            if (dataList==null||dataList.size()==0){
                msg = "\u5bf9\u4e0d\u8d77\uff0c\u6211\u6ca1\u542c\u6e05\u60a8\u8bf4\u7684\u8bdd\uff0c\u8bf7\u91cd\u65b0\u5f55\u97f3";
                TaskToast.showToast(msg);
                return;
            }
            // Each recognized item becomes a FoodBean. Its count and measure give the quantity and
            // unit, and its first food match supplies the image and the calories.
            for (AudioDiscernBean.DataBean item : dataList) {
                FoodBean foodBean = new FoodBean();
                foodBean.setFood_name(item.getName());
                foodBean.setFoodNum(""+item.getCount());
                foodBean.setImage_url(item.getFoods().get(0).getImageUrl());
                foodBean.setUnit(item.getMeasure());
                List<AudioDiscernBean.DataBean.FoodsBean.UnitsBean> units = item.getFoods().get(0).getUnits();
                // The calorie is the first unit's amount when units exist, e.g. 180; otherwise it
                // is the food's own calorie, e.g. 95.
                int totalCalorie = 0;
                if (units==null||units.size()==0){
                    totalCalorie = item.getFoods().get(0).getCalorie();
                }else {
                    totalCalorie = units.get(0).getAmount();
                }
                foodBean.setTotalCalorie(totalCalorie);
                foods.add(foodBean);
            }
            // The same refresh that addFood does for a single bean, run once after all recognized
            // items are added.
            adapter.setFoodList(foods);
            dataView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgress() {
       // showProgress and cancleProgress are SDKInterface.Data callbacks; the null check covers
       // any call made before initViews has found the view.
       if (progressView != null){
           progressView.setVisibility(View.VISIBLE);
       }
    }

    @Override
    public void cancleProgress() {
       if (progressView != null){
           progressView.setVisibility(View.GONE);
       }
    }
}
