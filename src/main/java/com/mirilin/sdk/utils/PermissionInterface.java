package com.mirilin.sdk.utils;

/**
 * 用户传入将做相应的处理
 */
public interface PermissionInterface {
    /**
     * 权限申请成功
     */
    public void requestPermissionsSuccess(int requestCode);

    /**
     * 权限申请失败
     *
     * @param requestCode       请求码
     * @param showPermissions   存储应该显示的权限
     * @param deniedPermissions 存储拒绝不在提示的权限
     */
    public void requestPermissionsFail(int requestCode, String[] showPermissions, String[] deniedPermissions);

}
