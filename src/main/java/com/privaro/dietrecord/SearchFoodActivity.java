/*
 * Lets the user search foods by name and shows the matches or an empty view. onCreate registers
 * this activity as the manager's data listener before building the views. onSearch sends the
 * query, and the reply arrives in setData, which switches between the RecyclerView and the empty
 * view and hands the array to SearchAdapter. showProgress and cancleProgress raise and dismiss a
 * non-cancelable loading dialog when the listener interface calls them.
 */
package com.privaro.dietrecord;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.privaro.customview.SearchEditText;
import com.privaro.dialog.SDKLoadingDailog;
import com.privaro.interfaces.SDKInterface;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;
import com.privaro.utils.TaskToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索食物
 */
public class SearchFoodActivity extends Activity implements SearchEditText.OnSearchListener,SDKInterface.Data{

    String tag = SearchFoodActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    private View emptyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_food);
        // Registered before any search because getFoodInfoByName takes no listener argument, so
        // its replies reach setData only through this registration.
        MiaoPrivaRoManager.getInstance().setDataListener(this);
        initView();

    }

    private SDKLoadingDailog loadingDialog;

    List<String> names = new ArrayList<>();

    private void initView() {
        SearchEditText searchEditText = findViewById(R.id.et_search);
        searchEditText.setOnSearchListener(this);
        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recrcleView_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchAdapter(this);
        recyclerView.setAdapter(adapter);

        for (int i = 0; i < 5; i++) {
            names.add("米饭"+i);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes are only logged; they do not trigger a search.
        Log.d(tag,"onFocusChange============="+hasFocus);
    }

    @Override
    public void onSearch(String query) {
        // Blank input never reaches the manager; the user gets a toast instead.
        if(!TextUtils.isEmpty(query)){
            MiaoPrivaRoManager.getInstance().getFoodInfoByName(query,20);
        }else {
            TaskToast.showToast("输入内容不能为空");
        }
    }

    @Override
    public void showProgress() {
        // Each call builds a new dialog and keeps only the latest in loadingDialog, so
        // cancleProgress dismisses the most recent one.
        loadingDialog = new SDKLoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .create();
        loadingDialog.show();
    }

    @Override
    public void cancleProgress() {
        // Covers a dismiss request arriving before any dialog was created.
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setData(String type, JSONObject jsonObject) {
        // Matched by suffix, so any reply type ending in getfoodinfobyname is handled and all
        // others are ignored.
        if (!type.endsWith("getfoodinfobyname"))
            return;
        if(jsonObject==null)
            return;
        JSONArray data = jsonObject.optJSONArray("data");
        // An empty or absent data array switches to the empty view, hiding earlier results; the
        // adapter keeps its previous array but is not visible.
        if(data!=null&&data.length()>0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setJsonArray(data);
        }else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


}
