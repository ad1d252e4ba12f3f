// Stand-in for the web-app runtime's io.dcloud.common.DHInterface.AbsMgr (the feature manager type).
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
