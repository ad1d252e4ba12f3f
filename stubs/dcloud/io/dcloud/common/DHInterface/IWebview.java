// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IWebview.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {
    Activity getActivity();

    Context getContext();

    IApp obtainApp();
}
