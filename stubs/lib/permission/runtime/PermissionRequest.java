/*
 * Stand-in for the runtime-permission library (lib.permission.runtime; not served): one request for an activity or
 * a fragment. send() asks Android for what is not granted yet; when nothing is missing it calls the
 * @PermissionGranted method at once, as Android would not call back.
 */
package lib.permission.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Object target;
    private int requestCode;
    private String[] permissions = new String[0];

    PermissionRequest(Object target) {
        this.target = target;
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void send() {
        Context context = target instanceof Fragment ? ((Fragment) target).requireContext() : (Activity) target;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            PermissionManager.deliver(target, requestCode, PermissionGranted.class, Arrays.asList(permissions));
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(asked, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) target, asked, requestCode);
        }
    }
}
