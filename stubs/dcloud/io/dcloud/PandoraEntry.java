// Stand-in for the web-app runtime's io.dcloud.PandoraEntry (the runtime's own entry activity).
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Starts the boot app (BaseInfo.sDefaultBootApp, from assets/data/dcloud_control.xml) from
 * file:///android_asset/apps/<appid> with empty args, shows its view and passes the activity's
 * events on to it.
 */
public class PandoraEntry extends Activity {
    private EntryProxy mEntryProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout rootView = new FrameLayout(this);
        setContentView(rootView);
        mEntryProxy = EntryProxy.init(this, new ICore.ICoreStatusListener() {
            @Override
            public void onCoreReady(ICore coreHandler) {
                SDK.initSDK(coreHandler);
                SDK.requestAllFeature();
            }

            @Override
            public void onCoreInitEnd(ICore coreHandler) {
                SDK.startWebApp(PandoraEntry.this, "file:///android_asset/apps/" + BaseInfo.sDefaultBootApp, "",
                        new IWebviewStateListener() {
                            @Override
                            public Object onCallBack(int pType, Object pArgs) {
                                if (pType == -1) {
                                    rootView.addView(((IWebview) pArgs).obtainApp().obtainWebAppRootView().obtainMainView());
                                }
                                return null;
                            }
                        }, null);
            }

            @Override
            public boolean onCoreStop() {
                return false;
            }
        });
        mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{Integer.valueOf(keyCode), event});
        return ret || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mEntryProxy.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEntryProxy.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEntryProxy.onStop(this);
    }
}
