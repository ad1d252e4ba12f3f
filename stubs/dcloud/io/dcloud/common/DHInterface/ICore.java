// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.ICore (the runtime core handle).
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface ICore {

    /** The activity the core runs in (used by the runtime to read its assets). */
    Context obtainContext();

    interface ICoreStatusListener {
        void onCoreInitEnd(ICore coreHandler);

        void onCoreReady(ICore coreHandler);

        boolean onCoreStop();
    }
}
