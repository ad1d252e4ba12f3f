// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IWebviewStateListener.
package io.dcloud.common.DHInterface;

/** pType -1: the IWebview is ready (pArgs); 1: the page has finished loading. */
public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
