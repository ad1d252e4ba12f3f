/*
 * Retained fragment that receives runtime permission results from the platform and forwards them
 * unchanged to whichever PermissionHelper was attached through setPermissionHelper.
 */
package com.norvino.permissionlib.fragement;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.norvino.permissionlib.core.PermissionHelper;

public class PermissionsFragment extends Fragment {
	/**
	 * Holds the helper that receives forwarded results; while it is null, results are dropped.
	 */
	private PermissionHelper permissionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes keeps the helper reference set
		// earlier, so a result that arrives after rotation still reaches it.
		setRetainInstance(true);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		notifyResult(requestCode, permissions, grantResults);
	}

	public void setPermissionHelper(PermissionHelper permissionHelper) {
		this.permissionHelper = permissionHelper;
	}

	private void notifyResult(int requestCode, String[] permissions, int[] grantResults) {
		// If no helper has been attached yet, the result is dropped.
		if (permissionHelper != null) {
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
