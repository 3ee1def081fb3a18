/*
 * Stand-in for the runtime-permission library (lib.permission.runtime; not served): marks the method, taking the
 * List<String> of granted permissions, that PermissionManager calls when every permission of the request code is
 * granted.
 */
package lib.permission.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGranted {
    int value();
}
