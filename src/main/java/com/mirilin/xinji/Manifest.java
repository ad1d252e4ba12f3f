/*
 * Constant holder for push-related custom permission strings. The classes are final and hold only
 * static strings, so code refers to them as Manifest.permission.NAME.
 */
package com.mirilin.xinji;

/**
 * 用于引用在 AndroidManifest.xml 中定义的权限
 */
public final class Manifest {
    /**
     * Within package com.mirilin.xinji, the simple name Manifest resolves to this class rather
     * than android.Manifest unless android.Manifest is imported explicitly.
     */
    public final static class permission {
        /**
         * 应用的权限标识符
         * value com.mirilin.xinji.push.permission.MESSAGE
         */
        public static final String MESSAGE = "com.mirilin.xinji.push.permission.MESSAGE";
        /**
         * 应用的权限标识符
         * value com.mirilin.xinji.permission.C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.mirilin.xinji.permission.C2D_MESSAGE";
        /**
         * 应用的权限标识符
         * value getui.permission.GetuiService.com.mirilin.xinji
         */
        public static final String xinji = "getui.permission.GetuiService.com.mirilin.xinji";
        /**
         * 应用的权限标识符
         * value com.mirilin.xinji.permission.MIPUSH_RECEIVE
         */
        public static final String MIPUSH_RECEIVE = "com.mirilin.xinji.permission.MIPUSH_RECEIVE";
    }
}
