// Stand-in for the web-app runtime's io.dcloud.common.util.PdrUtil.
package io.dcloud.common.util;

public class PdrUtil {
    /** True for null and for an empty string. */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }
}
