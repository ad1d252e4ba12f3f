/*
 * Wraps runtime permission requests for one activity and reports the outcome to a
 * PermissionInterface. requestPermissions asks the system only for permissions not yet granted,
 * and calls success at once when there are none. The system's answer is not received here, so the
 * activity must pass its permission result to requestPermissionsResult, which sorts the refusals
 * and calls success or fail.
 */
package com.mirilin.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;


    /**
     * 权限申请
     *
     * @param mActivity            activity
     * @param mPermissionInterface 失败或者成功做处理
     */
    public PermissionHelper(Activity mActivity, PermissionInterface mPermissionInterface) {
        this.mActivity = mActivity;
        this.mPermissionInterface = mPermissionInterface;
    }


    /**
     * 权限申请请求
     *
     * @param permissions 需要申请的权限
     * @param requestCode 请求码
     */
    public void requestPermissions(String[]permissions,int requestCode){
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, permissions);
        // getDeniedPermissions returns null rather than an empty array when all are granted. Both
        // cases, including an empty input array, mean there is nothing to ask for.
        if(deniedPermissions==null||deniedPermissions.length<=0){
            //权限全部已经获取
            mPermissionInterface.requestPermissionsSuccess(requestCode);
            return;
        }
        PermissionUtil.requestPermissions(mActivity,deniedPermissions,requestCode);
    }

    /**
     * 权限申请结果
     */
    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        ArrayList<String> showPermissions = new ArrayList<>();
        // 请求被打断时结果为空，不算授予
        boolean isAllGranted = grantResults.length > 0;
        // Expects permissions and grantResults as parallel arrays. Empty results report failure
        // with both lists null.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                // Refusals whose rationale should be shown go to showPermissions. The others, such
                // as those refused with "don't ask again", go to deniedPermissions.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                    showPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                }
            }
        }
        if (isAllGranted) {
            // 如果所有的权限都授予了, 回调成功
            mPermissionInterface.requestPermissionsSuccess(requestCode);
        } else {
            // 有权限未授予, 回调失败
            String[] show_per = null;
            String[] denied_per = null;

            int showLength = showPermissions.size();
            if (showLength > 0) {
                String[] showStr = new String[showLength];
                showPermissions.toArray(showStr);
                show_per = showStr;
            }

            int denyLength = deniedPermissions.size();
            if (denyLength > 0) {
                String[] denyStr = new String[denyLength];
                deniedPermissions.toArray(denyStr);
                denied_per = denyStr;
            }

            // Either array is null when its list is empty. For example, results [granted, denied]
            // with a rationale for the second give show = [second] and denied = null.
            mPermissionInterface.requestPermissionsFail(requestCode, show_per, denied_per);

        }
    }
}
