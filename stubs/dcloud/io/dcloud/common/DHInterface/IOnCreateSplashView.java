// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IOnCreateSplashView.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
