// Stand-in for the web-app runtime's io.dcloud.common.util.ImageLoaderUtil.
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    /** The runtime's image loader cache; this stand-in loads no images, so there is nothing to set up. */
    public static void initImageLoaderL(Context context) {
    }
}
