/*
 * Wraps the task SDK's client work behind one shared instance. insideSDKSetting stores the Context
 * and sets up toasts, audio recording and a step sensor; the other methods read the cache and
 * check the network through that stored Context. Each request method sets currentAction, sends
 * through UrlHttpUtil and passes a callBack(action) wrapper. The wrapper restores that action on
 * reply, then onResponse routes the parsed JSON to dataListener, the login cache or a log. Sensor
 * readings feed totalStep, which together with a daily baseline in the cache gives today's steps,
 * distance and calorie values that saveSteps uploads.
 */
package com.privaro.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.privaro.Constant;
import com.privaro.Urls;
import com.privaro.audio.AudioManager;
import com.privaro.audio.AudioRecordManager;
import com.privaro.audio.MediaPlayerManager;
import com.privaro.interfaces.SDKInterface;
import com.privaro.step.StepSensorAcceleration;
import com.privaro.step.StepSensorBase;
import com.privaro.step.StepSensorPedometer;
import com.privaro.urlhttp.CallBackUtil;
import com.privaro.urlhttp.UrlHttpUtil;
import com.privaro.utils.CacheManager;
import com.privaro.utils.SDKTimeUtil;
import com.privaro.utils.TaskToast;
import com.privaro.utils.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务SDK里面的网络请求
 */
public class MiaoPrivaRoManager extends CallBackUtil.CallBackString implements AudioManager.AudioStateListener {

    String TAG = MiaoPrivaRoManager.class.getSimpleName();
    /**
     * Recorder behind the audioStart and audioStop family; null until initAudio runs, which is why
     * the cancel and stop methods check it.
     */
    private AudioManager mAudioManger;
    /**
     * The pedometer-based sensor, or the accelerometer-based one when the pedometer is
     * unavailable; initStep chooses which.
     */
    private StepSensorBase mStepSensor;
    private Context mContext;
    private static MiaoPrivaRoManager instance;
    /**
     * Receives the photo path from onActivityResult; set only by setListener.
     */
    private SDKInterface listener;
    private SDKInterface.Task taskListener;
    /**
     * Target of onResponse routing and of progress show and hide. deleteFood, uploadFile and
     * getFoodInfoByNameList replace it with their own callback, so later replies go to the most
     * recently set one.
     */
    private SDKInterface.Data dataListener;

    /**
     * The action of the latest request. Each reply sets it back to its own request's action (see
     * callBack) before onResponse routes by it, so a second request started before the first reply
     * comes back does not change how that first reply is handled.
     */
    private String currentAction = "";
    /**
     * Latest cumulative count from the step sensor callback; 0 until the first reading arrives.
     */
    private int totalStep;
    /**
     * Starts true and changes only when a login reply carries a data object.
     */
    private boolean isNewUser = true;
    private String index;

    private MiaoPrivaRoManager() {
    }

    /**
     * Lazily created on the first call. Every caller shares this one instance, so it also shares
     * its listeners, currentAction and step state.
     */
    public static MiaoPrivaRoManager getInstance() {
        if (instance == null) {
            instance = new MiaoPrivaRoManager();
        }
        return instance;
    }

    /**
     * SDK的初始化
     */
    public void insideSDKSetting(Context context) {
        // Stored first because the toast setup, audio directory, step sensor and cache lookups
        // below all depend on it.
        mContext = context;
        TaskToast.init(context);
        initAudio();
        initStep(context);
        // A login request goes out only when no profile id is cached yet, so the identity sent is
        // then the empty string.
        if (TextUtils.isEmpty(getProfileId())) {
            login("" + getProfileId());
        }
    }

    /**
     * 初始化user 标识
     */
    public void setProfileId(String profileId, String token) {
        // An empty or null token is replaced by the same default that getToken returns when
        // nothing is cached.
        if (TextUtils.isEmpty(token)) {
            token = "100001";
        }
        CacheManager.getInstance(mContext, "TASK_SDK2.0").save("cache_token", token);
        // Each call sends a login request; its reply caches the server's profile id, height and
        // weight.
        login("" + profileId);
    }

    public void setDebug(boolean debug) {
        Urls.setUseTestServer(debug);
    }

    //获取能量消耗
    public String getCalorie() {
        // Weight is cached by the login reply; 50 is used only when no weight has been cached at
        // all.
        int weight = CacheManager.getInstance(mContext, "TASK_SDK2.0").read("weight", 50);
        // Example: 10000 steps at weight 50 gives 10000*0.0006=6, /4=1.5, *60=90, *14=1260,
        // *50=63000, /200=315; the int cast drops any fraction.
        int calorie = (int) (getIntradayStep() * 0.0006f / 4.0f * 60.0f * 14.0f * weight / 200.0f);
        Log.d(TAG, "calorie=========" + calorie);
        return calorie + "";
    }

    /**
     * 获取距离，每步按0.0006计算
     */
    public String getDistance() {
        // Uses today's steps only, so 1000 steps gives 0.6 and the string "0.60".
        float distance = getIntradayStep() * 0.0006f;
        String distStr = new DecimalFormat("0.00").format(distance);//保留小数点后两位
        // Small values that round to "0.00", including zero steps, are reported as "0.01", so this
        // never returns a zero distance.
        if (distStr.equals("0.00")) {
            return "0.01";
        }
        Log.d(TAG, "distance=========" + distStr);
        return distStr;
    }

    //获取appId
    public String getAppid() {
        // Empty string when no app id has been cached.
        return CacheManager.getInstance(mContext, "TASK_SDK2.0").read("cache_appid", "");
    }

    //audio start
    public void initAudio() {
        // Same folder that audioDietStart gives to AudioRecordManager.
        String dir = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/mjk_recorder_audios";
        mAudioManger = AudioManager.getInstance(dir);
        //录音准备的监听器
        mAudioManger.setListener(this);
    }

    //准备工作完成
    @Override
    public void wellPrepared() {
        Log.d(TAG, "录音准备工作已完成");
    }

    /**
     * 开始录音
     */
    public void audioStart() {
        // Relies on initAudio, run from insideSDKSetting, having set mAudioManger.
        mAudioManger.start();
    }

    /**
     * 录音的准备工作
     */
    public void prepareAudio() {
        mAudioManger.prepare();
    }

    /**
     * 手指移到录音键外结束录音
     */
    public void audioCancel() {
        if (mAudioManger == null)
            return;
        // Drops the current recording; unlike audioStop, no path is reported to taskListener.
        mAudioManger.discard();
    }

    /**
     * 手指松开结束录音
     */
    public void audioStop(String time) {
        if (mAudioManger == null)
            return;
        // Release finishes the recording before its output path is read and reported.
        mAudioManger.release();

        Log.d(TAG, "录音路径为222222222======================" + mAudioManger.getOutputPath());
        if (taskListener != null) {
            Log.d(TAG, "录音路径为======================" + mAudioManger.getOutputPath());
            // time is passed through unchanged alongside the file path.
            taskListener.loadAudio(mAudioManger.getOutputPath(), time);
        }
    }

    //audio over

    /**
     * 是否为新用户
     */
    public boolean isNewUser() {
        return isNewUser;
    }

    /**
     * Sets totalStep and keeps a per-day baseline in the cache, which getIntradayStep subtracts
     * from the running total.
     */
    private void initStep(Context context) {
        StepSensorBase.StepCallBack stepCallBack = new StepSensorBase.StepCallBack() {
            @Override
            public void Step(int step) {
                // The sensor value is treated as a running total, not a per-event increment.
                totalStep = step;
                Log.d(TAG, "sdk内部获取步数为==============" + step);

                String currentTime = Util.getTodayDate();
                String saveTime = CacheManager.getInstance(mContext, "TASK_SDK2.0").read("currenttime", "");
                // The first reading on a new date makes the current total today's baseline; e.g.
                // 5000 at that reading and 5300 later gives 300 steps today.
                if (!currentTime.equals(saveTime)) {
                    Log.d(TAG, "第一次进入保存记不起总步数" + totalStep);
                    CacheManager.getInstance(mContext, "TASK_SDK2.0").save("currenttime", Util.getTodayDate());
                    CacheManager.getInstance(mContext, "TASK_SDK2.0").save("step", totalStep);
                } else if (totalStep < CacheManager.getInstance(mContext, "TASK_SDK2.0").read("step", 0)) {
                    //计步器重启（如设备重启）后从0重新计数，今天的基数改为0
                    CacheManager.getInstance(mContext, "TASK_SDK2.0").save("step", 0);
                }
            }
        };

        // The hardware step counter is preferred; the accelerometer fallback receives the same
        // callback.
        mStepSensor = new StepSensorPedometer(context, stepCallBack);
        if (!mStepSensor.isAvailable()) {
            Log.d(TAG, "计步传感器不可用");
            mStepSensor = new StepSensorAcceleration(context, stepCallBack);
        } else {
            if (!mStepSensor.isAvailable()) {
                Log.d(TAG, "计步功能不可用");
            }
        }

    }

    //获取当前日期的走动步数
    public int getIntradayStep() {
        // Baseline written by the step callback; 0 when no day has been recorded yet.
        int firstSaveStep = CacheManager.getInstance(mContext, "TASK_SDK2.0").read("step", 0);
        Log.d(TAG, "第一次保存步数========================" + firstSaveStep);
        Log.d(TAG, "今天步数为========================" + (totalStep - firstSaveStep));
        // Before the first reading totalStep is 0, which counts as no steps rather than a negative count.
        return Math.max(totalStep - firstSaveStep, 0);
    }

    public void js4photo(String pathSavePhoto) {
        // Forwards the save path to taskListener, which must already have been set through
        // setTaskListener.
        taskListener.toTakePhone(pathSavePhoto);
    }

    public void transmit(String outPutPath) {
        // Hands the finished audio path to taskListener, which must already be set.
        taskListener.transmitAudio(outPutPath);
    }

    /**
     * 开始录音，保存到应用的音频缓存目录
     */
    public void audioDietStart() {
        String cachePath = mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/mjk_recorder_audios";
        // Records through AudioRecordManager, not mAudioManger, so audioDietStop2 and
        // audioDietRelease act on this recording while audioDietStop acts on mAudioManger.
        AudioRecordManager.getInstance().startRecording(cachePath);
    }

    public String audioDietStop2() {
        AudioRecordManager.getInstance().stopRecording();
        // Returns the path AudioRecordManager reports after stopping.
        return AudioRecordManager.getInstance().getFilePath();
    }

    public String audioDietStop() {
        // Returns an empty string instead of a path when initAudio never ran.
        if (mAudioManger == null)
            return "";
        mAudioManger.release();

        Log.d(TAG, "录音路径为222222222======================" + mAudioManger.getOutputPath());
        return mAudioManger.getOutputPath();
    }

    public void audioDietRelease() {
        AudioRecordManager.getInstance().release();
    }

    public void mediaPlayerStart(String index) {
        // index is a cache key whose stored value is the audio path; a missing key yields an empty
        // path for the player.
        String audioPath = CacheManager.getInstance(mContext, "TASK_SDK2.0").read(index, "");
        MediaPlayerManager.getInstance().setDataSource(audioPath);
        MediaPlayerManager.getInstance().play();
    }

    public void mediaPlayerStop() {
        MediaPlayerManager.getInstance().stop();
    }

    //-----------SDK-client start-------------

    public void setTaskListener(SDKInterface.Task listener) {
        taskListener = listener;
    }

    public void finishDetail() {
        if (taskListener != null) {
            taskListener.finishDetail();
        }

    }

    public void setDataListener(SDKInterface.Data listener) {
        dataListener = listener;
    }

    public void login(String profileId) {
        // Without a network the call does nothing and no callback ever fires; every request method
        // below behaves the same way.
        if (Util.chackNetStatus(mContext)) {
            currentAction = "login";
            HashMap<String, String> params = new HashMap<>();
            params.put("appId", getAppid());
            params.put("identity", profileId);
            UrlHttpUtil.postWithParams(Urls.loginUrl(), params, callBack(currentAction));
        }
    }

    public void recordFood(long profileId, String time, String dietType, String itemName, String itemNum, String itemUnit, int calorie, String picUrl, String voiceUrl) {
        if (Util.chackNetStatus(mContext)) {
            // currentAction is set before sending so that callBack captures it for this reply.
            currentAction = "addfood";
            JSONObject object = new JSONObject();
            try {
                object.put("profileId", profileId);
                object.put("dateTime", time);
                object.put("dietType", dietType);
                object.put("itemName", itemName);
                object.put("itemNum", itemNum);
                object.put("itemUnit", itemUnit);
                object.put("calorie", calorie);
                object.put("pictureUrl", picUrl);
                object.put("voiceUrl", voiceUrl);
            } catch (JSONException e) {
                // A failed put is only printed; the request still goes out with the fields added
                // so far.
                e.printStackTrace();
            }
            UrlHttpUtil.requestWithBody(Urls.addFoodListUrl(), object.toString(), callBack(currentAction));
        }
    }

    public void recordFood(String action, JSONArray data) {
        if (Util.chackNetStatus(mContext)) {
            // The caller's action decides how onResponse routes the reply.
            currentAction = action;
            UrlHttpUtil.requestWithBody(Urls.addFoodListUrl(), data.toString(), callBack(currentAction));
        }
    }

    /**
     * Uses the caller's callback and leaves currentAction untouched, so the reply never goes through
     * onResponse here.
     */
    public void getCaloricIntakeState(String profileId, String dateTime, CallBackUtil.CallBackString callBack) {
        if (Util.chackNetStatus(mContext)) {
            JSONObject object = new JSONObject();
            try {
                object.put("profileId", profileId);
                object.put("dateTime", dateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UrlHttpUtil.requestWithBody(Urls.getCaloricIntakeStateUrl(), object.toString(), callBack);
        }
    }

    public void getThreeMealsDetail(String profileId, String dateTime) {
        if (Util.chackNetStatus(mContext)) {
            currentAction = Constant.threeMealsDetailAction;
            JSONObject object = new JSONObject();
            // Uses the dataListener left by an earlier setDataListener or request call.
            dataListener.showProgress();
            try {
                object.put("profileId", profileId);
                object.put("dateTime", dateTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UrlHttpUtil.requestWithBody(Urls.getThreeMealsDetailUrl(), object.toString(), callBack(currentAction));
        }
    }

    public void deleteFood(String id, SDKInterface.Data callback) {
        if (Util.chackNetStatus(mContext)) {
            currentAction = Constant.deleteFoodAction;
            // The passed callback becomes the shared dataListener for this reply and later ones.
            dataListener = callback;
            dataListener.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            UrlHttpUtil.postWithParams(Urls.deleteFoodUrl(), params, callBack(currentAction));
        }
    }

    public void saveSteps() {
        if (Util.chackNetStatus(mContext)) {
            currentAction = "saveSteps";
            JSONObject object = new JSONObject();
            try {
                object.put("profileId", getProfileId());
                object.put("dateString", SDKTimeUtil.getTodayDate());
                // stepNum, distance and calorie all derive from the same getIntradayStep value.
                object.put("stepNum", getIntradayStep());
                object.put("distance", getDistance());
                object.put("calorie", getCalorie());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is only logged by onResponse.
            UrlHttpUtil.requestWithBody(Urls.walkSaveUrl(), object.toString(), callBack(currentAction));
        }

    }

    //-----------SDK-client end-------------

    /**
     * 记录饮食是跳转到拍照界面
     */
    public void onActivityResult(Context context, int requestCode, Intent data) {
        // 16777216 为拍照界面的请求码
        if (requestCode == 16777216 && data != null) {
            // The photo screen returns its saved path in the pathSavePhoto extra.
            String pathSavePhoto = data.getStringExtra("pathSavePhoto");
            Log.d(TAG, "获取到的本地路径为 =============== " + pathSavePhoto);
            if (listener != null) {
                listener.setPicAndUpload(pathSavePhoto);
            }
        }
    }

    public void uploadFile(String action, String path, String fileType, SDKInterface.Data callBack) {
        if (Util.chackNetStatus(mContext)) {
            currentAction = action;
            String url, fileName;
            File file = new File(path);
            // A path that is not a regular file ends the call with no request and no progress
            // shown.
            if (!file.isFile()) return;
            dataListener = callBack;
            dataListener.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("fileType", fileType);
            // Any fileType ending in "picture" goes to the picture endpoint as an "image" file;
            // every other type goes to the voice endpoint as "audio" with the profile id added.
            if (fileType.endsWith("picture")) {
                url = Urls.getPictureInfoUrl();
                fileName = "image";

            } else {
                params.put("profileId", getInstance().getProfileId());
                url = Urls.getVoiceInfoUrl();
                fileName = "audio";
            }
            UrlHttpUtil.uploadFile(url, file, "file", fileName, params, callBack(currentAction));
        }
    }

    public void getFoodInfoByNameList(String action, String foodName, SDKInterface.Data callBack) {
        if (Util.chackNetStatus(mContext)) {
            currentAction = action;
            dataListener = callBack;
            HashMap<String, String> params = new HashMap<>();
            params.put("foodName", foodName);
            // Always asks for three matches.
            params.put("num", 3 + "");
            UrlHttpUtil.postWithParams(Urls.getFoodInfoByNameListUrl(), params, callBack(currentAction));
        }
    }

    //获取饮食内容列表
    public void getFoodInfoByName(String foodName, int num) {
        if (Util.chackNetStatus(mContext)) {
            currentAction = "getfoodinfobyname";
            // Relies on a dataListener set earlier; this method does not replace it.
            dataListener.showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("foodName", foodName);
            params.put("num", num + "");
            UrlHttpUtil.postWithParams(Urls.getFoodInfoByNameUrl(), params, callBack(currentAction));
        }
    }

    public String getToken() {
        // Falls back to "100001", the same default that setProfileId stores for an empty token.
        return CacheManager.getInstance(mContext, "TASK_SDK2.0").read("cache_token", "100001");
    }

    //获取用户业务ID
    public String getProfileId() {
        // Trimmed, so a cached id made only of spaces counts as empty in insideSDKSetting.
        return CacheManager.getInstance(mContext, "TASK_SDK2.0").read("cache_profile_id", "").trim();
    }

    //-----------------------------服务器响应-------------------------------------------
    /**
     * 请求的回调：响应按发出请求时的action处理
     */
    private CallBackUtil.CallBackString callBack(final String action) {
        // Each request gets its own wrapper holding its action.
        return new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failures do not restore the action, and onFailure does not use it.
                MiaoPrivaRoManager.this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onResponse(String response) {
                currentAction = action;
                MiaoPrivaRoManager.this.onResponse(response);
            }
        };
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // Without a dataListener a failure is silent.
        if (dataListener != null) {
            dataListener.cancleProgress();
            TaskToast.showToast("网络异常，请稍后再试");
        }
    }

    @Override
    public void onResponse(String response) {
        Log.d(TAG, "获取到的请求数据为=====" + response);
        if (dataListener != null) {
            // Progress is hidden before parsing, so it also ends on a malformed reply.
            dataListener.cancleProgress();
        }//网络请求成功，就取消加载
        JSONObject json = null;
        try {
            // A body that is not a JSON object leaves json null, and the format toast below is
            // shown.
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            // These actions receive the whole reply object, while the final else passes only its
            // data member.
            if (currentAction.equals("getfoodinfobyname") || currentAction.equals(Constant.foodInfoByNameListAction) || currentAction.equals("audio")) {
                dataListener.setData(currentAction, json);
            } else if (currentAction.equals(Constant.deleteFoodAction)) {
                // code is compared as text, so a numeric 0 also matches through optString.
                if ("0".equals(json.optString("code"))) {
                    dataListener.setData(currentAction, json);
                    return;
                }
                TaskToast.showToast("操作失败");
            } else if (currentAction.equals("login")) {
                JSONObject data = json.optJSONObject("data");
                // Without a data object nothing is cached and isNewUser keeps its value.
                if (data == null) return;
                String profileId = data.optString("profileId");
                int height = data.optInt("height");
                int weight = data.optInt("weight");
                // These values feed getProfileId and getCalorie; optInt stores a missing height or
                // weight as 0, so getCalorie then gives 0 rather than using its default of 50.
                CacheManager.getInstance(mContext, "TASK_SDK2.0").save("cache_profile_id", profileId);
                CacheManager.getInstance(mContext, "TASK_SDK2.0").save("height", height);
                CacheManager.getInstance(mContext, "TASK_SDK2.0").save("weight", weight);
                isNewUser = data.optInt("gender") == 0;//0为新用户
            } else if (currentAction.equals(Constant.taskCompleteAction)) {
                // 任务完成的响应无需处理
            } else if (currentAction.equals("saveSteps")) {
                Log.e(TAG, "步数上传成功");
            } else {
                JSONObject data = json.optJSONObject("data");
                // Any other action, including those passed in by recordFood or uploadFile,
                // receives the data member, which is null when absent.
                dataListener.setData(currentAction, data);
            }
        } else TaskToast.showToast("数据格式异常");
    }

    public void jumpMoudle() {
    }

    public void loadImage(String url) {
        taskListener.loadImage(url);
    }

    public void loadFile(String url) {
        // Downloads into the app's movies directory under a fixed file name; the outcome is only
        // logged.
        String dir = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/miaosdk";
        String fileName = "haha.mp4";
        UrlHttpUtil.getFile(url, new CallBackUtil.CallBackFile(dir, fileName) {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Log.d(TAG, "下载失败=====" + errorCode + "errorMessage============" + errorMessage);
            }

            @Override
            public void onResponse(File response) {
                Log.d(TAG, "下载成功=====" + response.getAbsolutePath());
            }
        });
    }

    public void taskComplete(int taskId) {
        if (Util.chackNetStatus(mContext)) {
            // The reply falls into the empty branch of onResponse.
            currentAction = Constant.taskCompleteAction;
            HashMap<String, String> params = new HashMap<>();
            params.put("taskId", "" + taskId);
            params.put("profileId", "" + getInstance().getProfileId());
            params.put("appId", "" + getInstance().getAppid());
            UrlHttpUtil.postWithParams(Urls.taskCompleteUrl(), params, callBack(currentAction));
        }
    }

    public void setListener(SDKInterface listener) {
        this.listener = listener;
    }
}
