/*
 * Collects the permissions still missing and either reports success at once or hands them to a
 * headless fragment keyed by request code. The fragment's answer comes back to
 * onRequestPermissionsResult, which calls notifySuccess only when every result is a grant.
 * notifySuccess then searches the listener's class chain for the matching annotated method and
 * invokes it. The builder calls must come before request(), which reads permissions, requestCode
 * and listener at that moment. Denials produce no callback at all.
 */
package com.norvino.permissionlib.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norvino.permissionlib.annotation.PermissionSuccess;
import com.norvino.permissionlib.fragement.PermissionsFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of an activity:
 * with(activity).permissions(...).requestCode(n).lisener(obj).request().
 * Once all of them are granted (at once, or in the answer to the request) the listener's
 * method annotated {@code @PermissionSuccess(requestCode = n)} is called.
 * The request goes through a headless PermissionsFragment added to the activity, which hands
 * the answer back to onRequestPermissionsResult.
 */
public class PermissionHelper {

	private static final String FRAGMENT_TAG = "com.norvino.permissionlib.PermissionsFragment";

	private Activity activity;
	/**
	 * Empty by default, so request() without permissions(...) goes straight to notifySuccess.
	 */
	private String[] permissions = new String[0];
	/**
	 * Defaults to 0 and serves three roles: the suffix of the fragment tag, the code matched
	 * against the answer, and the code matched against the annotation.
	 */
	private int requestCode;
	private Object listener;

	private PermissionHelper(Activity activity) {
		this.activity = activity;
	}

	public static PermissionHelper with(Activity activity) {
		return new PermissionHelper(activity);
	}

	public PermissionHelper permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public PermissionHelper requestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionHelper lisener(Object listener) {
		this.listener = listener;
		return this;
	}

	public void request() {
		List<String> denied = new ArrayList<String>();
		// Below API 23 nothing is added to denied, so success is reported immediately.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					denied.add(permission);
				}
			}
		}
		if (denied.isEmpty()) {
			notifySuccess();
			return;
		}
		PermissionsFragment fragment = getPermissionsFragment();
		// The helper is attached before requesting so the fragment has somewhere to send the
		// answer.
		fragment.setPermissionHelper(this);
		// Only the missing permissions are asked for, so grantResults covers just those.
		fragment.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
	}

	/**
	 * Called by PermissionsFragment with the answer to request(). Calls the listener's
	 * success method when the answer is for this helper's code and grants every permission.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An answer for another code, or an empty grantResults, is ignored and nothing is called.
		if (requestCode != this.requestCode || grantResults == null || grantResults.length == 0) {
			return;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		notifySuccess();
	}

	/**
	 * One fragment per activity and request code, so answers to different requests each reach
	 * their own helper.
	 */
	private PermissionsFragment getPermissionsFragment() {
		// Example: requestCode 3 gives the tag FRAGMENT_TAG followed by "3".
		String tag = FRAGMENT_TAG + requestCode;
		FragmentManager fragmentManager = activity.getFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
			// Runs the add immediately so the fragment is attached before requestPermissions is
			// called on it in the same call.
			fragmentManager.executePendingTransactions();
		}
		return fragment;
	}

	private void notifySuccess() {
		if (listener == null) {
			return;
		}
		Class<?> clazz = listener.getClass();
		// getDeclaredMethods covers one class only, so the loop climbs to superclasses. It invokes
		// the first match and stops there.
		while (clazz != null && clazz != Object.class) {
			for (Method method : clazz.getDeclaredMethods()) {
				PermissionSuccess annotation = method.getAnnotation(PermissionSuccess.class);
				if (annotation != null && annotation.requestCode() == requestCode
						&& method.getParameterTypes().length == 0) {
					try {
						// Lets private annotated methods be invoked.
						method.setAccessible(true);
						method.invoke(listener);
					} catch (InvocationTargetException e) {
						// The listener method's own exception is unwrapped and rethrown unchecked.
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
					return;
				}
			}
			clazz = clazz.getSuperclass();
		}
	}
}
