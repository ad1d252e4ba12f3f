/*
 * Static helpers for an activity screen. One hands the window to StatusBarUtil; the other two read
 * the launch intent and return null when there is none, instead of throwing.
 */
package com.mirilin.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

import com.privaro.utils.StatusBarUtil;

public class Utils {

	/**
	 * Makes the status bar transparent and lets the content lay out under it.
	 */
	public static void setTranslucentBar(Window window) {
		StatusBarUtil.transparencyBar(window);
	}

	/**
	 * The String extra stored under key in the activity's launch intent, or null.
	 */
	public static String getPayloadMsg(Activity activity, String key) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		// getStringExtra gives null when the key is absent.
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
