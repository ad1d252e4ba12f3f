/*
 * Runtime-retained method annotation that PermissionHelper looks up by reflection. Only
 * zero-parameter methods whose requestCode equals the helper's code are invoked.
 */
package com.norvino.permissionlib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the listener's no-argument method that PermissionHelper calls once every permission of
 * the request with this requestCode is granted.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSuccess {
	int requestCode();
}
