/*
 * Stand-in for the runtime-permission library (lib.permission.runtime; not served). Starts requests and routes
 * Android's answer to the target's @PermissionGranted or @PermissionDenied method for that request code.
 */
package lib.permission.runtime;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public static PermissionRequest with(Fragment fragment) {
        return new PermissionRequest(fragment);
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (permissions.length == 0) {
            return; // an interrupted request: neither granted nor denied
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            deliver(target, requestCode, PermissionGranted.class, granted);
        } else {
            deliver(target, requestCode, PermissionDenied.class, denied);
        }
    }

    static void deliver(Object target, int requestCode, Class<? extends Annotation> kind, List<String> permissions) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation a = method.getAnnotation(kind);
                int code = a instanceof PermissionGranted ? ((PermissionGranted) a).value()
                        : a instanceof PermissionDenied ? ((PermissionDenied) a).value() : Integer.MIN_VALUE;
                if (code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(target, permissions);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot call " + method, e);
                    }
                    return;
                }
            }
        }
    }
}
