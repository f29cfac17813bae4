/*
 * Reuses AppUpdateActivity's detail screen for the app AvalibleUpdate picked, taking the package
 * from AppData instead of from the launching intent.
 */
package media.photo.editor.tool.softwareupdate;

import android.os.Bundle;

/**
 * AppUpdateActivity for the package picked in AvalibleUpdate, which AppData carries.
 */
public class ApkInfo extends AppUpdateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the extra is already present when AppUpdateActivity's
        // setup reads it. If no package was set, getPackageInfo returns null and this throws a
        // NullPointerException.
        getIntent().putExtra("DetailAPK", ((AppData) getApplication()).getPackageInfo().packageName);
        super.onCreate(savedInstanceState);
    }
}
