/*
 * Plain mutable holder filled through setters and read by ErrorDialogs.show: title, message and
 * cancelable shape the dialog, packageName picks the market page, and appId only appears in its
 * log line.
 */
package push.huawei.hms.ui.config;

/**
 * What the dialog that resolves an HMS Core error shows, and for which package and app.
 */
public class ErrorDialogConfig {
    /**
     * Defaults to false, so a config whose setter is never called gives a dialog that the back key
     * cannot dismiss.
     */
    private boolean cancelable;
    private String packageName;
    private String message;
    private String appId;
    private String title;

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
