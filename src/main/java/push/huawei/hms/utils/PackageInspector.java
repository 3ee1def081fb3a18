package push.huawei.hms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads install state, version and signing certificate of an installed package.
 */
public class PackageInspector {
    private final PackageManager packageManager;

    public enum InstallStatus {
        ENABLED, DISABLED, NOT_INSTALLED
    }

    public PackageInspector(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public InstallStatus getInstallStatus(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info.enabled ? InstallStatus.ENABLED : InstallStatus.DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return InstallStatus.NOT_INSTALLED;
        }
    }

    /**
     * @return the versionCode, or 0 when the package is not installed.
     */
    public int getVersionCode(String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * @return the SHA-256 digest of the first signing certificate in upper-case hex, or null when
     * the package is not installed or unsigned.
     */
    public String getSignature(String packageName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
