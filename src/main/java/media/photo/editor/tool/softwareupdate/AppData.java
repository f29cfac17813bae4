/*
 * Keeps one PackageInfo on the Application object so that it outlives the activity that sets it.
 * It lives in memory only.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Application;
import android.content.pm.PackageInfo;

/**
 * The application: carries the package picked in AvalibleUpdate over to ApkInfo.
 */
public class AppData extends Application {
    /**
     * Null until setPackageInfo is first called; each call replaces the earlier pick.
     */
    private PackageInfo packageInfo;

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
