// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.ISysEventListener.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        onActivityResult,
        onCreateOptionMenu,
        onKeyDown,
        onKeyUp,
        onKeyLongPress,
        onPause,
        onResume,
        onStop,
        onNewIntent,
        onConfigurationChanged
    }

    /** Returns true when the listener consumed the event. */
    boolean onExecute(SysEventType evetType, Object args);
}
