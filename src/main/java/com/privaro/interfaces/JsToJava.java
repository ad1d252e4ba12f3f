/*
 * Object exposed to a web page's JavaScript. Each @JavascriptInterface method reads an optional
 * JSON argument, takes out a taskId, time or url, and forwards the work to the manager singleton
 * or starts an activity. Some methods return strings to the script. mContext is set only by the
 * one-argument constructor. The navigation methods check it and do nothing when it is null, and
 * isNotchScreen passes it on as is.
 */
package com.privaro.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.privaro.TaskUrlActivity;
import com.privaro.diet.NutritionalFoodActivity;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.utils.StatusBarUtil;
import com.privaro.utils.TaskToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用java方法的接口
 * 添加@JavascriptInterface修饰的方法，可以被JS调用
 */

public class JsToJava {
    private final String TAG = JsToJava.class.getSimpleName();
    private Activity mContext;

    public JsToJava() {
    }

    public JsToJava(Activity activity) {
        this.mContext = activity;
    }

    /**
     * Returns null for empty or unparseable input, and callers then return early. For example,
     * "abc" raises a JSONException, whose stack trace is printed, and the method returns null.
     */
    private JSONObject getJsonObject(String params) {
        if (TextUtils.isEmpty(params)) {
            return null;
        }
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 音频播放
     *
     * @param params 接收taskId
     */
    @JavascriptInterface
    public void audioStart(String params) {
        JSONObject jsonObject = getJsonObject(params);
        if (jsonObject == null) return;//参数为空或不是json时不处理

        // The tag is the taskId with "audio" appended, so {"taskId":"12"} gives "12audio". A
        // missing taskId gives just "audio", because optString returns an empty string.
        String tag = jsonObject.optString("taskId") + "audio";
        MiaoPrivaRoManager.getInstance().mediaPlayerStart(tag);
    }


    /**
     * 停止播放
     */
    @JavascriptInterface
    public void audioStop() {
        Log.e("huang", "停止播放按钮==============");
        MiaoPrivaRoManager.getInstance().mediaPlayerStop();
    }

    /**
     * 加载图片
     */
    @JavascriptInterface
    public void getPhoto(String json) {

        JSONObject jsonObject = getJsonObject(json);
        if (jsonObject == null) return;//参数为空或不是json时不处理
        String taskId = jsonObject.optString("taskId");
        MiaoPrivaRoManager.getInstance().loadImage(taskId);
    }

    /**
     * 获取sdk返回的用户标识
     */
    @JavascriptInterface
    public String getProfileId() {

        // Concatenating with "" hands the script the profile id as a string, whatever its type.
        return MiaoPrivaRoManager.getInstance().getProfileId() + "";
    }

    /**
     * 获取运动数据
     */
    @JavascriptInterface
    public String getSprtInfo() {

        // Steps are saved before they are read back, and the three values below are taken from the
        // manager after that call.
        MiaoPrivaRoManager.getInstance().saveSteps();

        // Returns {"step","distance","calorie"}. If a put fails, the keys added before the failure
        // are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("step",MiaoPrivaRoManager.getInstance().getIntradayStep());
            jsonObject.put("distance", MiaoPrivaRoManager.getInstance().getDistance());
            jsonObject.put("calorie", MiaoPrivaRoManager.getInstance().getCalorie());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 上传音频
     */
    @JavascriptInterface
    public void getTap(String json) {

        JSONObject jsonObject = getJsonObject(json);
        if (jsonObject == null) return;//参数为空或不是json时不处理
        String tag = jsonObject.optString("taskId") + "audio";
        MiaoPrivaRoManager.getInstance().transmit(tag);
    }

    /**
     * 跳转模块页面
     */
    @JavascriptInterface
    public void js4module() {
        Log.d("huang", "模块跳转==================");
        MiaoPrivaRoManager.getInstance().jumpMoudle();
    }

    /**
     * 返回按钮
     */
    @JavascriptInterface
    public void js4back() {
        Log.d("huang", "返回按钮==================");
        MiaoPrivaRoManager.getInstance().finishDetail();
    }

    /**
     * 拍照上传
     */
    @JavascriptInterface
    public void js4photo(String json) {

        JSONObject jsonObject = getJsonObject(json);
        if (jsonObject == null) return;//参数为空或不是json时不处理
        String taskId = jsonObject.optString("taskId");
        Log.d("huang", "拍照==================");
        // 拍照
        MiaoPrivaRoManager.getInstance().js4photo(taskId);
    }

    @JavascriptInterface
    public void js4tape(String json) {
        JSONObject jsonObject = getJsonObject(json);
        if (jsonObject == null) return;//参数为空或不是json时不处理
        // time is -1 when absent. A value of 0 starts recording, 3 or more stops recording and
        // uploads under taskId plus "audio", and anything else cancels. For example, time 2 or a
        // missing time discards the recording.
        int time = jsonObject.optInt("time", -1);
        Log.d("js4tape", "录音================time==" + time);
        if (time == 0) {
            TaskToast.showToast("开始录音");
            // 录音
            MiaoPrivaRoManager.getInstance().audioStart();
        } else if (time >= 3) {
            Log.d("js4tape", "hahahah================time==" + time);
            String tag = jsonObject.optString("taskId", "") + "audio";
            // 停止录音上传
            MiaoPrivaRoManager.getInstance().audioStop(tag);
        } else {
            // 取消录音
            MiaoPrivaRoManager.getInstance().audioCancel();

        }

    }

    /**
     * 判断是否是刘海屏
     */
    @JavascriptInterface
    public boolean isNotchScreen() {

        return StatusBarUtil.hasNotchScreen(mContext);
    }


    /**
     * 跳转三方WEBURL，规定的json：{"url":weburl}
     */
    @JavascriptInterface
    public void jumpUrl(String json) {
        Log.d("huang", "跳转到三方url==================" + json);
        try {
            // Parses directly instead of through getJsonObject. getString throws when "url" is
            // missing, and then the failure is only logged and no activity is started.
            JSONObject jsonObject = new JSONObject(json);
            String weburl = jsonObject.getString("url");
            // This is null only when the no-argument constructor was used, and in that case no
            // navigation happens.
            if (mContext != null) {
                Intent intent = new Intent(mContext, TaskUrlActivity.class);
                intent.putExtra("url", weburl);
                mContext.startActivity(intent);
            }
        } catch (JSONException e) {
            // 数据解析失败
            Log.d("huang", "数据解析失败");
        }

    }

    /**
     * 页面跳转到营养膳食
     */
    @JavascriptInterface
    public void jsToDiet() {
        Log.d("huang", "h5页面跳转到营养膳食==================");
        if (mContext != null) {
            mContext.startActivity(new Intent(mContext, NutritionalFoodActivity.class));
        }
    }
}
