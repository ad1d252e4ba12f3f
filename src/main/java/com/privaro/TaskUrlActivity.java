/*
 * Displays a single page from the "url" extra in a WebView, with a back button and the same
 * settings, loading dialog and status-bar-height call as the task detail screen. It requests
 * RECORD_AUDIO at start and tells MiaoPrivaRoManager to prepare audio once the permission is
 * granted. It does not register as a task listener, handles no photo or audio callbacks, and never
 * falls back to a list page.
 */
package com.privaro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.core.PermissionHelper;
import com.privaro.dialog.SDKLoadingDailog;
import com.privaro.interfaces.JsToJava;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.miaocloud.R;
import com.privaro.utils.StatusBarUtil;
import com.privaro.utils.Util;

/**
 * 这个activity用于显示传入的url页面
 */
public class TaskUrlActivity extends Activity {

    private WebView webView;
    private SDKLoadingDailog loadingDialog;
    private int statusBarHeight = 30;


    private boolean pageFinished = false;

    /**
     * Must run after setContentView because it looks up the empty view, back button and WebView by
     * id.
     */
    private void initWebView() {

        // Request code 300 pairs this request with onSucessAudio's @PermissionSuccess annotation.
        PermissionHelper.with(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .requestCode(300)
                .lisener(this)
                .request();

        emptyView = findViewById(R.id.sdk_empty);
        // The on-screen back button closes the activity outright, without stepping through web
        // history.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取状态栏高度
        statusBarHeight = getStatusBarHeight();
        // Must be assigned before configureWebSettings, which reads it.
        webView = findViewById(R.id.sdk_inside_webView);


        //配置WebView
        configureWebSettings();

        //开始加载页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
                pageFinished = true;
                //改变h5的状态栏高度

                Log.d("PrivaRo", "状态栏的高度==================" + statusBarHeight);
                // After each load, the status bar height in pixels is passed to the page; a height
                // of 0 sends detailHeadHeight(0).
                webView.loadUrl("javascript:detailHeadHeight(" + statusBarHeight + ")");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingDialog != null) loadingDialog.dismiss();//重定向时先关掉上一个加载框
                // A new dialog is built for every page start and cannot be cancelled by the user,
                // so it stays until the next onPageFinished dismisses it.
                SDKLoadingDailog.Builder loadBuilder = new SDKLoadingDailog.Builder(TaskUrlActivity.this)
                        .setMessage("加载中...")
                        .setCancelable(false);
                loadingDialog = loadBuilder.create();
                loadingDialog.show();
            }
        });
    }

    /**
     * Returns the platform "status_bar_height" in pixels, or 0 below KitKat or when the resource
     * is missing.
     */
    private int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return getResources().getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    private View emptyView;

    /**
     * 配置WebView
     */
    protected void configureWebSettings() {
        WebSettings ws = webView.getSettings();
        // 启用javascript
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setDefaultTextEncodingName("UTF-8");
        //根据网络状况判断加载方式
        if (Util.chackNetStatus(TaskUrlActivity.this)) {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //不允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //启用缓存
        ws.setAppCacheEnabled(true);
        // The app cache goes to the app's private "cache" directory and is capped at 8,388,608
        // bytes.
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        ws.setAppCachePath(appCachePath);
        //最大缓存
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        //允许IO操作
        ws.setAllowFileAccess(true);

        //DOM容量存储
        ws.setDomStorageEnabled(true);
        //启用数据库
        ws.setDatabaseEnabled(true);

        //不显示滚动条
        webView.setVerticalScrollBarEnabled(false);
        //设置媒体播放时用户的手势
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }

        // Exposes JsToJava, built with this activity, to page scripts as "JSInterface".
        webView.addJavascriptInterface(new JsToJava(this), "JSInterface");

        //加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ws.setLoadsImagesAutomatically(true);
        } else {
            ws.setLoadsImagesAutomatically(false);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明化状态栏
        StatusBarUtil.transparencyBar(this);
        //设置状态栏文字颜色
        StatusBarUtil.StatusBarLightMode(this);

        setContentView(R.layout.activity_url);
        //初始化webview
        initWebView();


        // Only a non-empty "url" extra is loaded; otherwise the WebView stays empty.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        //这个activity不展示列表页


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached, stopped, emptied and destroyed in that order, then set to null
        // so a repeated call does nothing.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
            }
            //一定要先stop
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return false;
    }


    public void refresh(View v) {
    }

    /**
     * Runs only once RECORD_AUDIO is granted for request 300.
     */
    @PermissionSuccess(requestCode = 300)
    public void onSucessAudio() {
        //如果获取到了录音权限需要通知SDK去初始化录音相关类
        MiaoPrivaRoManager.getInstance().prepareAudio();
    }

}
