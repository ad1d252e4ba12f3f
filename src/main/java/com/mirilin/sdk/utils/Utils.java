package com.mirilin.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

	/**
	 * Makes the status bar transparent and lets the content lay out under it.
	 */
	public static void setTranslucentBar(Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * The String extra stored under key in the activity's launch intent, or null.
	 */
	public static String getPayloadMsg(Activity activity, String key) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		return intent.getStringExtra(key);
	}

	/**
	 * The data Uri of the activity's launch intent, or null.
	 */
	public static Uri getIntentData(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		return intent.getData();
	}
}
