/*
 * Builds the SDK's REST endpoint URLs. Each getter appends a fixed path to a base URL that is
 * rebuilt on every call from the static test-server flag, so changing the flag affects all URLs
 * built afterwards.
 */
package com.privaro;

public class Urls {
    /**
     * 是否切换为测试环境
     */
    public static boolean useTestServer;

    /**
     * 设置是否切换测试服务器
     */
    public static void setUseTestServer(boolean test) {
        // Affects getters called afterwards. TaskShowActivity reads the flag only once per
        // instance, when that instance is created.
        useTestServer = test;
    }

    /**
     * 是否使用测试环境
     */
    public static boolean isUseTestServer() {
        return useTestServer;
    }


    /**
     * 首次进入饮食首页获取卡的能量情况
     */
    public static String getCaloricIntakeStateUrl() {
        return getBaseUrl() + "diet/getCaloricIntakeState";
    }

    /**
     * 首次进入饮食首页获取当前天的摄入营养
     */
    public static String getThreeMealsDetailUrl() {
        return getBaseUrl() + "diet/getThreeMealsDetail";
    }

    /**
     * 通过食物名称获取食物的一些营养信息(返回一个或多个食物信息)
     */
    public static String getFoodInfoByNameUrl() {
        return getBaseUrl() + "diet/getFoodInfoByName";
    }


    /**
     * 通过食物名称列表获取食物信息
     */
    public static String getFoodInfoByNameListUrl() {
        return getBaseUrl() + "diet/getFoodInfoByNameList";
    }

    /**
     * 图片获取
     */
    public static String getPictureInfoUrl() {
        return getBaseUrl() + "diet/getPictureInfo";
    }

    /**
     * 语音获取食物信息
     */
    public static String getVoiceInfoUrl() {
        return getBaseUrl() + "diet/getVoiceInfo";
    }


    /**
     * 保存饮食记录
     */
    public static String addFoodListUrl() {
        return getBaseUrl() + "diet/addList";
    }


    /**
     * 删除饮食记录
     */
    public static String deleteFoodUrl() {
        return getBaseUrl() + "diet/delete";
    }

    /**
     * 完成任务
     */
    public static String taskCompleteUrl() {
        return getBaseUrl() + "task/complete";
    }

    /**
     * 用户登录
     */
    public static String loginUrl() {
        return getBaseUrl() + "member/login";
    }

    /**
     * 保存运动记录
     */
    public static String walkSaveUrl() {
        return getBaseUrl() + "sports/walk/save";
    }

    /**
     * 获取baseUrl
     */
    private static String getBaseUrl() {
        // The base always ends with "/app/", so endpoint paths are appended without a leading
        // slash; for example, taskCompleteUrl yields a URL ending in "/app/task/complete".
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        // The host is chosen on every call, so no value is cached.
        if (isUseTestServer()) {
            sb.append("apitest.service.example");//测试地址
        } else {
            sb.append("api.service.example");//正式地址
        }
        sb.append("/app");
        sb.append("/");
        return sb.toString();
    }
}
