// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IWebAppRootView.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {
    View obtainMainView();
}
