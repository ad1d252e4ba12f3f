/*
 * Contract between the SDK and the client. The nested Data interface sends data to a service and
 * shows or hides upload progress. The nested Task interface covers the task page: leaving it,
 * taking or viewing photos, and playing or uploading audio by tag. Top-level callbacks handle
 * photo and recording uploads.
 */
package com.privaro.interfaces;

import org.json.JSONObject;

/**
 * SDK和客户端的通信接口
 */

public interface SDKInterface {
    /**
     * 客户端与数据服务的通信接口
     */
    interface Data {
        void setData(String laseUrl, JSONObject dataJson);

        // 上传数据的进度条
        void showProgress();

        void cancleProgress();
    }

    /**
     * 客户端与任务管类的通信接口
     */
    interface Task {
        /**
         * 退出任务页面
         */
        void finishDetail();

        /**
         * 拍照
         */
        void toTakePhone(String taskId);

        /**
         * 查看图片
         */
        void loadImage(String taskId);

        /**
         * 加载音频 播放
         */
        void loadAudio(String beUrl, String tag);

        /**
         * 上传
         */
        void transmitAudio(String tag);
    }

    /**
     * 设置请求到的图片地址，并且上传图片
     */
    void setPicAndUpload(String filepath);

    /**
     * 上传录音的回调
     */
    void uploadRecord(String tag);

    // 上传数据的进度条
    void showProgress();

    void cancleProgress();

}
