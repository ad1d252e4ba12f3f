// Stand-in for the web-app runtime's io.dcloud.PdrR (the runtime's resource ids).
package io.dcloud;

public class PdrR {
    public static final int DRAWABLE_SPLASH = com.mirilin.xinji.R.drawable.dcloud_splash;
}
