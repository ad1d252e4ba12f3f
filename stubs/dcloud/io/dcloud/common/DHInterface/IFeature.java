// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.IFeature (a native plugin).
package io.dcloud.common.DHInterface;

public interface IFeature {
    void init(AbsMgr mgr, String name);

    /**
     * A call from the page. In this stand-in args[0] is the JSON array text of the arguments the
     * page passed.
     */
    String execute(IWebview webview, String action, String[] args);

    void dispose(String name);
}
