/*
 * Hosts a DCloud web app in WEBAPP mode inside one FrameLayout and forwards lifecycle, key, menu,
 * configuration and activity-result events to the EntryProxy. It also links Android permission
 * requests to JS callbacks. setRequestData stores the webview and callback ID in
 * requestPermissionsPool. PermissionHelper then reports back through requestPermissionsSuccess or
 * requestPermissionsFail, and execJsCallback answers JS and clears the pool. Two request codes
 * keep the flows apart: mRequestCode drives the startup path that ends in
 * WebappModeListener.startWebApp, and dRequestCode answers JS. hideBar and showBar toggle
 * immersive system-bar flags.
 */
package com.mirilin.xinji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mirilin.sdk.utils.AndroidBug5497Workaround;
import com.mirilin.sdk.utils.PermissionHelper;
import com.mirilin.sdk.utils.PermissionInterface;
import com.mirilin.sdk.utils.Utils;
import com.igexin.sdk.PushManager;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SDK_WebApp extends Activity implements PermissionInterface{
	/**
	 * Created once in onCreate; the lifecycle, key and menu overrides dereference it, so they rely
	 * on onCreate having run first.
	 */
	EntryProxy mEntryProxy = null;
	/**
	 * Listener shared with the proxy; closeSplash and the permission paths reach the web app
	 * through it, and it stays null until onCreate.
	 */
	WebappModeListener wm;
	private PermissionHelper mPermissionHelper;
	/**
	 * Startup permission flow; on success it starts the web app rather than answering JS.
	 */
	private int mRequestCode=10000;
	/**
	 * JS-initiated permission requests and the settings-page visit; results for this code are sent
	 * back to the stored JS callback.
	 */
	private int dRequestCode=10001;
	/**
	 * Holds "CallBackID" and "Webview" from setRequestData until execJsCallback consumes them and
	 * resets the map to null.
	 */
	private HashMap requestPermissionsPool;

	/**
	 * Opens this app's system details page with dRequestCode, so the return is handled by
	 * onActivityResult's dRequestCode branch, which answers the stored callback with an empty OK
	 * result.
	 */
	private void GoToAppSetting() {
  		Intent intent = new Intent();
  		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
  		Uri uri = Uri.parse("package:" + getPackageName());
  		intent.setData(uri);
  		startActivityForResult(intent, dRequestCode);
  	}

	/**
	 * Requires setRequestData to have filled the pool first; it nulls the pool after reading, so
	 * each stored callback gets one result and a new request must store its data again.
	 */
	private void execJsCallback(String data,int res){
		String cbID=(String)requestPermissionsPool.get("CallBackID");
		IWebview pWebview=(IWebview)requestPermissionsPool.get("Webview");
		requestPermissionsPool=null;
		JSUtil.execCallback(pWebview, cbID, data, res, false);
	}
	
	/**
	 * Calls PushManager's registerPushActivity(Context, Class) by reflection with the application
	 * context and GTOV_Activity; any Throwable, including a missing method, is printed and
	 * swallowed so onCreate continues.
	 */
	private void initGtOvCare(Activity context){
		try{
			Method piClassMethod = PushManager.class.getDeclaredMethod("registerPushActivity", new Class[]{Context.class,Class.class});
			piClassMethod.setAccessible(true);
			piClassMethod.invoke(PushManager.getInstance(),context.getApplicationContext(),com.mirilin.xinji.GTOV_Activity.class);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the listener, which removes the splash one second later; does nothing before
	 * onCreate has created the listener.
	 */
	public void closeSplash(){

		if(wm!=null){
			wm.onCloseSplash();
		}
	}

	public void hideBar(){
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		// True only when the SYSTEM_UI_FLAG_IMMERSIVE_STICKY bit is already set. Below API 18 that
		// bit is never added, so every call re-applies the flags.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if(!isImmersiveModeEnabled){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				uiOptions |=View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			// For example, on API 18 or later all three flags are ORed in, so a second call sees
			// the sticky bit and skips this write.
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The proxy sees every result first, before the local request codes are checked.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
		if (requestCode == mRequestCode) {
			requestPermissions();
		}else if(requestCode==dRequestCode){
			execJsCallback("",JSUtil.OK);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Orientation is read from the activity's current resources, not from newConfig;
			// exceptions from the proxy or super are printed and swallowed.
			int orientation = getResources().getConfiguration().orientation;
			if (this.mEntryProxy != null) {
				this.mEntryProxy.onConfigurationChanged(this, orientation);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which happens further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		Utils.setTranslucentBar(getWindow());
		mPermissionHelper = new PermissionHelper(this,this);
		initGtOvCare(this);
		if (this.mEntryProxy == null) {
			FrameLayout rootView = new FrameLayout(this);
			// The listener gets the same rootView that becomes the content view, so its splash,
			// cover and web app views all live in one FrameLayout.
			wm=new WebappModeListener(this,rootView);
			this.mEntryProxy = EntryProxy.init(this,wm);
			// The proxy is started in WEBAPP mode with no extra argument; the listener's
			// onCoreReady and onCoreInitEnd are its callbacks.
			this.mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
			setContentView(rootView);
			AndroidBug5497Workaround.assistActivity(this);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The proxy's onStop is called from onDestroy, after super.onDestroy.
		this.mEntryProxy.onStop(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the proxy consumes the event it returns true and the default handling is skipped;
		// otherwise the Activity's own handling decides.
		boolean ret = this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[] { Integer.valueOf(keyCode), event });
		return !ret ? super.onKeyDown(keyCode, event) : ret;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret = this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[] { Integer.valueOf(keyCode), event });
		return !ret ? super.onKeyLongPress(keyCode, event) : ret;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[] { Integer.valueOf(keyCode), event });
		return !ret ? super.onKeyUp(keyCode, event) : ret;
	}
	
	// Intents that only bring the existing task back to the front are not passed on
	@SuppressLint("WrongConstant")
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent whose flags equal exactly this three-flag set is ignored; an intent with
		// any extra or missing flag still reaches the proxy.
		if(intent.getFlags()!=(android.content.Intent.FLAG_ACTIVITY_NEW_TASK|android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT|android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)){
			this.mEntryProxy.onNewIntent(this, intent);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.mEntryProxy.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Other request codes go only to the superclass, never to the helper.
		if (requestCode == mRequestCode||requestCode==dRequestCode) {
			mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.mEntryProxy.onResume(this);
	}

	@Override
	public void requestPermissionsSuccess(int requestCode) {
		// Startup flow: the listener starts the web app only if the core has finished
		// initializing; otherwise the call has no effect.
		if(requestCode == mRequestCode){
			if(wm!=null){
				wm.startWebApp();
			}
		}else if(requestCode==dRequestCode){
			// JS flow: sends {"ok":true} with OK status and clears the stored callback.
			execJsCallback("{\"ok\":true}",JSUtil.OK);
		}
	}

	public void requestPermissions(){
	}

	/**
	 * 供 JS 调用：记录回调所需的 webview 与回调 ID，并以 dRequestCode 申请权限
	 * @param pWebviewl
	 * @param cbID
	 * @param params
	 */
	public void requestPermissions(IWebview pWebviewl,String cbID,String[] params){
		// The callback data is stored before the request because the result handlers read it back
		// through execJsCallback.
		setRequestData(pWebviewl, cbID);
		mPermissionHelper.requestPermissions(params, dRequestCode);
	}
	
	/**
	 * 供 JS 调用：记录回调数据并打开应用详情设置页
	 * @param pWebviewl
	 * @param cbID
	 */
	public void GoToAppSetting(IWebview pWebviewl,String cbID){
		// Same pairing as requestPermissions: the pool is filled first, and onActivityResult
		// answers the callback when the settings page returns.
		setRequestData(pWebviewl, cbID);
		GoToAppSetting();
	}

	/**
	 * Repeated calls overwrite both entries, so only the latest webview and callback ID are
	 * answered.
	 */
	public void setRequestData(IWebview pWebview,String cbID){
		if (requestPermissionsPool == null) {
			requestPermissionsPool = new HashMap();
		}
		requestPermissionsPool.put("CallBackID", cbID);
		requestPermissionsPool.put("Webview", pWebview);
	}

	@Override
	public void requestPermissionsFail(int requestCode, String[] deniedPermissions, String[] neverAskPermissions) {
		// Denied permissions take precedence over never-ask ones. If both are null or empty (an
		// interrupted request), no dialog is shown, and for dRequestCode JS gets the denied error.
		if(requestCode == mRequestCode){
			if(deniedPermissions!=null&&deniedPermissions.length>0){
				showDialogExplain(deniedPermissions, true);
			}else if(neverAskPermissions!=null&&neverAskPermissions.length>0){
				showDialogTipUserGoToAppSetting(mRequestCode);
			}
		}else if(requestCode==dRequestCode){
			// && binds tighter than ||, so code 0 is sent when anything was plainly denied or the
			// never-ask list is null or empty; for example, denied [] with never-ask [CAMERA]
			// gives code 1.
			if(deniedPermissions!=null&&deniedPermissions.length>0||neverAskPermissions==null||neverAskPermissions.length==0){
				execJsCallback("{\"code\":0,\"message\":\"用户拒绝\"}",JSUtil.ERROR);
			}else{
				execJsCallback("{\"code\":1,\"message\":\"用户拒绝且不再询问\"}",JSUtil.ERROR);
			}
		}
	}

	/**
	 * Builds one line per distinct explanation. For example, [READ_EXTERNAL_STORAGE,
	 * WRITE_EXTERNAL_STORAGE, CAMERA] gives two lines, because both storage entries share one
	 * text. A permission without a text of its own gets the OTHER text.
	 */
	private void showDialogExplain(String[] permissions, boolean bCancel) {
		HashMap<String, String> permissionHashMap = new HashMap<String, String>();
		permissionHashMap.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, "存储，没有此权限将无法正常工作");
		permissionHashMap.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储，没有此权限将无法正常工作");
		permissionHashMap.put(android.Manifest.permission.READ_PHONE_STATE, "电话，应用需要获取手机识别码");
		permissionHashMap.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, "位置，使用位置信息来为您推荐信息和确保账户安全");
		permissionHashMap.put(android.Manifest.permission.ACCESS_FINE_LOCATION, "位置，使用位置信息来为您推荐信息和确保账户安全");
		permissionHashMap.put(android.Manifest.permission.CAMERA, "相机，没有此权限应用不能进行拍照");
		permissionHashMap.put("OTHER", "应用没有这些权限将无法继续工作！");
		
		String exp = "";
		for (String per : permissions) {
			String s = permissionHashMap.get(permissionHashMap.containsKey(per) ? per : "OTHER");
			// indexOf searches the text built so far, so a repeated explanation is added once;
			// lines are joined with "\n".
			if ((exp.indexOf(s) < 0)) {
				exp += (exp.length() > 0 ? "\n" : "") + s;
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("缺少权限");
		builder.setMessage(exp);
		builder.setPositiveButton("重设", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The "重设" button re-runs the parameterless requestPermissions.
				requestPermissions();
			}
		});
		if(bCancel){
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With bCancel set, the negative button goes on to wm.startWebApp rather than
					// closing the activity.
					if(wm!=null){
						wm.startWebApp();
					}
				}
			});
			// Both branches make the dialog non-cancelable, so bCancel only chooses which negative
			// button is shown.
			builder.setCancelable(false);
		}else{
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setCancelable(false);
		}

		builder.show();
	}

	private void showDialogTipUserGoToAppSetting(int requestCode) {
		// Reached for startup requests whose permissions were all marked never-ask; "设置" opens app
		// settings with dRequestCode, and "退出" finishes the activity.
		new AlertDialog.Builder(this)
				.setTitle("帮助")
				.setMessage("当前应用缺少必要权限。\n请点击“设置”-“权限”-打开所需权限。\n最后点击两次后退按钮，即可返回。")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GoToAppSetting();
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * 显示系统导航栏
	 */
	public void showBar(){
		// Inverse of hideBar: only acts while the SYSTEM_UI_FLAG_IMMERSIVE_STICKY bit is set, and
		// clears it together with the navigation and fullscreen flags.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

		if(isImmersiveModeEnabled){

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				uiOptions &= ~ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				uiOptions &=~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

}
