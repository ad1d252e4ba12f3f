/*
 * WebViewClient that copies each finished page's title into an optional TextView. Below Android
 * 8.0 it keeps link navigation inside the same WebView by loading the URL itself.
 */
package com.mirilin.xinji;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

class JoyWebViewClient extends WebViewClient {

    TextView _title;

    public JoyWebViewClient() {
    }

    public JoyWebViewClient(TextView title) {
        this._title = title;
    }

    // 页面开始
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    // 页面完成时，获取标题信息
    @Override
    public void onPageFinished(WebView view, String url) {
        // _title is null when the no-argument constructor was used, and title updates are then
        // skipped.
        if (this._title != null){
            this._title.setText(view.getTitle());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Below API 26 the URL is loaded explicitly and true is returned; from API 26 on,
        // returning false lets the WebView load it normally.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            view.loadUrl(url);
            return true;
        }
        return false;
    }
}
