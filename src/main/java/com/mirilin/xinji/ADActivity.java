/*
 * In-app browser screen opened through a custom URL scheme. onCreate locks down the window and the
 * WebView, strips the scheme prefix from the launch URI, decodes the target URL, loads it and
 * chooses which toolbar buttons show. Back, from the toolbar or the hardware key, walks the
 * WebView history and falls through to startMainActivity once the history is exhausted; the close
 * button goes there directly. startMainActivity opens SDK_WebApp and finishes this activity
 * shortly after.
 */
package com.mirilin.xinji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URLDecoder;

public class ADActivity extends Activity{

    //公共全局变量声明
    protected WebView webview;
    /**
     * Puts icon-font glyphs on the four toolbar buttons and shows or hides close, refresh and menu
     * according to the flags. INVISIBLE rather than GONE keeps each hidden button's space, so the
     * layout does not shift. Menu gets no click listener here.
     */
    private void initViews(boolean close,boolean refresh,boolean menu){

        //初始化图标字体
        Typeface iconFont = Typeface.createFromAsset(this.getAssets(), "fonts/mui.ttf");

        final TextView Back = findViewById(R.id.back);
        final TextView Close = findViewById(R.id.close);
        final TextView Refresh = findViewById(R.id.refresh);
        final TextView Menu = findViewById(R.id.menu);

        Back.setTypeface(iconFont);
        Close.setTypeface(iconFont);
        Refresh.setTypeface(iconFont);
        Menu.setTypeface(iconFont);
        Back.setText(getResources().getString(R.string.font_icon_back));
        Close.setText(getResources().getString(R.string.font_icon_close));
        Refresh.setText(getResources().getString(R.string.font_icon_refresh));
        Menu.setText(getResources().getString(R.string.font_icon_more));
        if(close){
            Close.setVisibility(View.VISIBLE);
        }else{
            Close.setVisibility(View.INVISIBLE);
        }
        if(refresh){
            Refresh.setVisibility(View.VISIBLE);
        }else{
            Refresh.setVisibility(View.INVISIBLE);
        }
        if(menu){
            Menu.setVisibility(View.VISIBLE);
        }else{
            Menu.setVisibility(View.INVISIBLE);
        }

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webBack();
            }
        });

        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMainActivity();
            }
        });

        Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.reload();
            }
        });

    }

    //启动主程序
    private void startMainActivity(){
        Intent intent = new Intent();
        intent.setClass(ADActivity.this,SDK_WebApp.class);
        startActivity(intent);
        // finish is posted to run 20 ms later on the main thread rather than right after
        // startActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },20);
    }

    /**
     * 获得状态栏的高度
     */
    public int getStatusBarHeight(Activity activity) {

        int statusHeight = 0;

        // Looks up the platform dimen status_bar_height; a resource id of 0 means it was not
        // found, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {

            statusHeight = getResources().getDimensionPixelSize(resourceId);

        }

        // Logs the height in dp, for example 72 px at density 3.0 is 24 dp, but the method returns
        // pixels.
        Log.d("CompatToolbar", "状态栏高度：" + px2dp(activity, statusHeight) + "dp");

        return statusHeight;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE blocks screenshots and keeps the window content out of recent-apps previews.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_ad);

        //沉浸式导航
        setFitsStatusbar(this);

        //实例化WebView
        webview = findViewById(R.id.webview);

        //设置WebView
        webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Pages cannot read local files, and with JavaScript off, script-driven pages will not run
        // their scripts.
        webview.getSettings().setAllowFileAccess(false);
        //禁用JS
        webview.getSettings().setJavaScriptEnabled(false);
        //禁用保存密码
        webview.getSettings().setSavePassword(false);

        final TextView Title = findViewById(R.id.title);

        //解析启动的intent
        Intent intent = getIntent();
        // The activity must be started with a data URI; a null getData throws on toString.
        Uri uri_data = intent.getData();
        String url = uri_data.toString();
        if(!TextUtils.isEmpty(url)){
            String Scheme = uri_data.getScheme();

            String url_ = "";
            //网站打开的注册协议
            if(Scheme.equals("gwacomjoyshebaojoy")){
                //普通模式
                this.initViews(true,false,true);
                // replace removes the prefix only when the URI text matches it exactly, case
                // included; otherwise the whole URI is decoded and loaded.
                url_ = url.replace("gwacomjoyshebaojoy://browser?url=","");
                url_ = URLDecoder.decode(url_);
            }
            else if(Scheme.equals("joyshebaobrowser")){
                //可刷新模式
                this.initViews(true,true,true);
                url_ = url.replace("joyshebaobrowser://browser?url=","");
                url_ = URLDecoder.decode(url_);
            }
            webview.loadUrl(url_);
            // JoyWebViewClient writes each finished page's title into Title.
            webview.setWebViewClient(new JoyWebViewClient(Title));
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写物理按键——返回上一页
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            webBack();
            return true;
        }
        return false;
    }


    /**
     * px转换dp
     */
    public float px2dp(Activity context, float pxValue) {

        // Divides by the display density, for example 48 px at density 2.0 gives 24 dp.
        float scale = context.getResources().getDisplayMetrics().density;

        return (pxValue / scale);

    }

    /**
     * 设置沉浸式导航
     * param act ACTIVITY
     */
    public void setFitsStatusbar(Activity act){
        // On API 21 and above the status bar is tinted directly. Older versions instead get a
        // coloured View of status-bar height added to the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            act.getWindow().setStatusBarColor(Color.parseColor("#01a29a"));

        } else {

            ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();

            View statusBarView = new View(act);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(act));

            statusBarView.setBackgroundColor(Color.parseColor("#01a29a"));

            decorView.addView(statusBarView, layoutParams);

        }
    }

    /**
     * 返回上一页
     */
    public void webBack(){
        // History is consumed one page at a time; only when none is left does back leave for the
        // main activity.
        if(webview.canGoBack()) {
            webview.goBack();
        }else {
            startMainActivity();
        }
    }

}
