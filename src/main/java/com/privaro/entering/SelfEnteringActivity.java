/*
 * Screen for logging food, either typed or recorded by voice. onCreate inflates the layout, and
 * initViews must run after that because it looks up views in that layout and wires their
 * listeners. One ListView and adapter serve both the quantity and unit dropdowns; showPopup
 * refills them and sets popupType, which tells the item handler which field gets the chosen text.
 * For voice, tapping the speak area requests the record-audio permission. When it is granted,
 * onSucess swaps in the record area and prepares audio. Holding the record button records, and
 * releasing it shows the post-recording area.
 */
package com.privaro.entering;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.core.PermissionHelper;
import com.privaro.customview.CustomPopupWindow;
import com.privaro.customview.RecordingView;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;

/**
 * 自主录入
 */
public class SelfEnteringActivity extends Activity implements View.OnClickListener {
    String tag = SelfEnteringActivity.class.getSimpleName();

    private TextView enterNumView;
    private String[] numberOptions = {"1", "2", "3", "4", "5", "6"};
    private TextView enterUnitView;
    private String[] unitOptions = {"份", "颗", "个"};
    private CustomPopupWindow popupWindow;
    /**
     * Starts as "food_num" and is overwritten by showPopup before every show, so it always names
     * the dropdown that is currently open.
     */
    private String popupType = "food_num";
    /**
     * Holds only the options of the currently open dropdown, because showPopup clears and refills
     * it on every call.
     */
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private View speakWriteWhole;
    private View toSpeakView;
    private RecordingView recordingView;

    private View recordAfterWhole;
    private TextView recordFoodNameView;

    // 食物名称
    private TextView foodNameView;
    // 食物数量
    private TextView foodNumberView;
    // 食物热量
    private TextView foodEnergyView;

    private View rogerView;

    private View recordWhole;
    private Button recordButton;

    private View popWholeView;
    private EditText foodNameInput;

    private void initViews() {
        speakWriteWhole = findViewById(R.id.ll_speak_write_whole);
        toSpeakView = findViewById(R.id.ll_to_speak);
        toSpeakView.setOnClickListener(this);

        recordingView = findViewById(R.id.recordingView);
        recordAfterWhole = findViewById(R.id.ll_record_after_whole);
        recordFoodNameView = findViewById(R.id.tv_record_foodname);
        foodNameView = findViewById(R.id.food_name);
        foodNumberView = findViewById(R.id.tv_food_number);
        foodEnergyView = findViewById(R.id.tv_food_energy);
        rogerView = findViewById(R.id.btn_roger);

        recordWhole = findViewById(R.id.rl_record_whole);
        recordButton = findViewById(R.id.btn_record);
        // Only ACTION_DOWN and ACTION_UP are acted on. A press starts the animation and recording,
        // and the release that follows stops them and changes which views are visible.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Recording is stopped before the views are hidden, so the audio ends when the
                // finger lifts, not after the layout change.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 停止录音，保留录音文件
                    MiaoPrivaRoManager.getInstance().audioDietStop();
                    // 停止动画
                    recordingView.stopAnimation();
                    // 隐藏录音动画和按钮
                    recordingView.setVisibility(View.GONE);
                    recordButton.setVisibility(View.GONE);
                    // 显示录音后的内容
                    recordAfterWhole.setVisibility(View.VISIBLE);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // 显示并启动动画
                    recordingView.setVisibility(View.VISIBLE);
                    recordingView.startAnimation();
                    // 开始录音
                    MiaoPrivaRoManager.getInstance().audioStart();
                }
                // Returning false leaves the event unconsumed, so the button's normal press
                // handling still runs after this listener.
                return false;
            }
        });


        popWholeView = findViewById(R.id.ll_pop_whole);
        enterNumView = findViewById(R.id.tv_enter_num);
        enterNumView.setOnClickListener(this);
        enterUnitView = findViewById(R.id.tv_enter_unit);
        enterUnitView.setOnClickListener(this);
        foodNameInput = findViewById(R.id.et_input_foodname);

        // PopupWindow的显示
        listView = new ListView(this);
        listView.setDividerHeight(0);
        adapter = new ArrayAdapter<String>(this, R.layout.dialog_item_layout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are inflated from dialog_item_layout, and ArrayAdapter with only a layout
                // id needs that root to be a TextView. The check guards the cast.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    // The choice is copied only while a popup is showing. The popup is dismissed
                    // first, and then the chosen text is written.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        // Example: tapping enterNumView sets popupType to "food_num", so picking
                        // the row "3" writes "3" into enterNumView.
                        if (popupType.endsWith("food_num")) {
                            enterNumView.setText(textView.getText().toString());
                        } else if (popupType.endsWith("food_unit")) {
                            enterUnitView.setText(textView.getText().toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new popup on every call, sized to the anchor's width so the list lines up under the
     * tapped field, and replaces the previous instance held in popupWindow.
     */
    private void showPopup(View anchor, String[] items, String type) {
        popupType = type;
        // Clearing before addAll keeps the lists from mixing: opening the unit list after the
        // number list shows only the three unit options, not nine entries.
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        popupWindow = new CustomPopupWindow.Builder(this)
                .setContentView(listView)
                .setOutsideTouchable(true)
                .setWidth(anchor.getWidth())
                .build();
        popupWindow.showAsDropDown(anchor);
    }

    private void initData() {

    }

    /**
     * Dispatches by view identity against the fields assigned in initViews. Clicks from any other
     * view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == enterNumView) {
            showPopup(v, numberOptions,"food_num");
        } else if (v == enterUnitView) {
            showPopup(v, unitOptions,"food_unit");
        } else if (v == toSpeakView){
            // 录音权限检查请求
            requestRecordAudio();
        }
    }

    private void requestRecordAudio() {
        PermissionHelper.with(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .requestCode(100)
                .lisener(this)
                .request();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_entering);
        // Logs today's step count from the manager when the screen is created.
        Log.d(tag, "今天得步数为================="+ MiaoPrivaRoManager.getInstance().getIntradayStep());


        initViews();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the superclass unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs when request 100 is granted. It hides the speak/write area, shows the record area and
     * prepares audio, so everything is ready before the record button can be pressed.
     */
    @PermissionSuccess(requestCode = 100)

    public void onSucess(){
        speakWriteWhole.setVisibility(View.GONE);
        recordWhole.setVisibility(View.VISIBLE);
        MiaoPrivaRoManager.getInstance().prepareAudio();
        Toast.makeText(this, "录音权限已开启", Toast.LENGTH_SHORT).show();
    }


}
