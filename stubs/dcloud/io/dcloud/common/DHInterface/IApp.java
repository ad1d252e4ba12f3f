// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IApp (a running web app).
package io.dcloud.common.DHInterface;

public interface IApp {

    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    interface IAppStatusListener {
        void onStart();

        void onPause(IApp app, IApp next);

        String onStoped(boolean b, String s);

        /** Runs when the app stops. */
        boolean onStop();
    }
}
