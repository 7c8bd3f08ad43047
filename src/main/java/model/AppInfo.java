package model;

/**
 * One promoted app of the promo lists: its name, package name and icon URL.
 */
public class AppInfo {
    private final String appName;
    private final String packageName;
    private final String iconUrl;

    public AppInfo(String appName, String packageName, String iconUrl) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
