/*
 * Receives core-status and splash callbacks from the EntryProxy and starts the bundled web app
 * once the core is ready. onCoreReady initializes the SDK features and image loader. onCoreInitEnd
 * sets sdkInited and calls startWebApp(), which returns early until that flag is set.
 * startWebApp(appid) builds the asset path and launch arguments. Its webview state callback adds
 * the app's main view hidden at the bottom of rootView and shows it when loading finishes.
 * rootView is shared with the activity and holds the splash, the cover and the app view.
 */
package com.mirilin.xinji;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirilin.sdk.utils.PluginUtils;
import com.mirilin.sdk.utils.Utils;

import io.dcloud.PdrR;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;

class WebappModeListener implements ICore.ICoreStatusListener,IOnCreateSplashView{
	View splashView=null;
	IApp app=null;
	ProgressDialog pd=null;
	Activity activity;
	ViewGroup rootView;
	View pmCoverView=null;
	/**
	 * Set only by onCoreInitEnd; it guards startWebApp().
	 */
	boolean sdkInited=false;
	public WebappModeListener(Activity activity,ViewGroup rootView){
		super();
		this.activity=activity;
		this.rootView=rootView;
	}

	/**
	 * Removes the cover but keeps the reference, so a later call tries to remove the same view
	 * again.
	 */
	public void closeCoverView(){
		if(pmCoverView!=null){
			rootView.removeView(pmCoverView);
		}
	}

	/**
	 * Each call adds a fresh view with the splash drawable and replaces the reference, so
	 * closeCoverView can remove only the latest one.
	 */
	public void createCoverView(){
		pmCoverView=new FrameLayout(activity);
		pmCoverView.setBackgroundResource(PdrR.DRAWABLE_SPLASH);
		rootView.addView(pmCoverView);
	}

	@Override
	public void onCloseSplash(){
		// For 1000 ms the splash stays above the app view, which was inserted at index 0.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				rootView.removeView(splashView);
			}
		},1000);
	}
	
	@Override
	public void onCoreInitEnd(ICore coreHandler) {
		// The flag is set before startWebApp() so its guard passes.
		sdkInited=true;
		startWebApp();
	}
	
	@Override
	public void onCoreReady(ICore coreHandler) {
		// Order: SDK init, then all standard features, then custom features read from the assets,
		// then the image loader.
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
		PluginUtils.requestAllCustomFeature(activity.getAssets());
		initImageLoader(activity);
	}
	
	@Override
	public boolean onCoreStop() {
		return false;
	}

	private void initImageLoader(Context context){
		ImageLoaderUtil.initImageLoaderL(context);
	}

	@Override
	public Object onCreateSplash(Context context) {
		// The splash is added directly to rootView and null is returned; onCloseSplash removes it
		// later.
		splashView=new FrameLayout(activity);
		splashView.setBackgroundResource(PdrR.DRAWABLE_SPLASH);
		rootView.addView(splashView);
		return null;
	}

	public void startWebApp(){
		// Calls made before onCoreInitEnd end here, e.g. a permission success that arrives early.
		if(!sdkInited){
			return;
		}
		closeCoverView();
		startWebApp("xinji");
	}

	public void startWebApp(String appid){
		String webRootPath;
		webRootPath="file:///android_asset/apps/"+appid;
		String args=null;
		// Launch args: a push payload wins as "pushMsg:"+payload, else the intent data URI string,
		// else "".
		String pushMsg= Utils.getPayloadMsg(activity, "pushMsg");
		if(pushMsg!=null){
			args="pushMsg:"+pushMsg;
		}else{
			Uri uri=Utils.getIntentData(activity);
			if(uri!=null){
				args=uri.toString();
			}else{
				args="";
			}
		}
		app=SDK.startWebApp(activity, webRootPath, args,new IWebviewStateListener() {
			@Override
			public Object onCallBack(int pType, Object pArgs) {
				switch(pType){
				case -1:{
					// webview ready: attach its main view hidden until the page has finished
					IWebview webview=(IWebview)pArgs;
					View view=webview.obtainApp().obtainWebAppRootView().obtainMainView();
					view.setVisibility(View.INVISIBLE);
					// A view can have only one parent, so it is detached before being added to
					// rootView.
					if(view.getParent()!=null){
						((ViewGroup) view.getParent()).removeView(view);
					}
					// Index 0 places it beneath the splash and cover views.
					rootView.addView(view, 0);


					break;
				}
				case 3:{
					// loading progress
					if(pd!=null){
						pd.setMessage(pArgs+"/100");
					}

					break;
				}
				case 1:{
					// page finished
					if(pd!=null){
						pd.dismiss();
						pd=null;
					}
					// The view added hidden in case -1 is made visible only after loading ends.
					View view=app.obtainWebAppRootView().obtainMainView();
					view.setVisibility(View.VISIBLE);
					break;
				}
				}
				return null;
			}
		},this);

		//应用停止时移除其主视图
		app.setIAppStatusListener(new IApp.IAppStatusListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onPause(IApp iApp, IApp iApp1) {

			}

			@Override
			public String onStoped(boolean b, String s) {
				return null;
			}

			@Override
			public boolean onStop() {
				rootView.removeView(app.obtainWebAppRootView().obtainMainView());
				return false;
			}
		});
	}
}
