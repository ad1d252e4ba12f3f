// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.StandardFeature.
package io.dcloud.common.DHInterface;

import org.json.JSONArray;

import java.lang.reflect.Method;

/**
 * A feature whose actions are its public methods taking (IWebview, JSONArray). execute calls the
 * method named by the action with the page's arguments and returns its String result (else null).
 */
public class StandardFeature implements IFeature {

    @Override
    public void init(AbsMgr mgr, String name) {
    }

    @Override
    public String execute(IWebview webview, String action, String[] args) {
        try {
            Method method = getClass().getMethod(action, IWebview.class, JSONArray.class);
            Object result = method.invoke(this, webview, new JSONArray(args[0]));
            return result instanceof String ? (String) result : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void dispose(String name) {
    }
}
