/*
 * Callback reporting the position of an item that has been deleted.
 */
package com.privaro.customview;

public interface OnItemDeleteListener {
    /**
     * 删除回调方法
     */
    void onItemDelete(int position);
}
