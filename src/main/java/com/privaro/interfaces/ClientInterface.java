/*
 * Callbacks that let the SDK send the client back to its own page or to a module described by
 * JSON.
 */
package com.privaro.interfaces;

import org.json.JSONObject;

public interface ClientInterface {
    /**
     * 跳转宿主页面
     */
    void goHostPage();

    /**
     * 跳转模块
     *
     * @param jsonObject 对应json格式
     */
    void jumpMoudle(JSONObject jsonObject);
}
