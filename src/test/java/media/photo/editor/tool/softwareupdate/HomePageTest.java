/*
 * Checks that the manifest's launcher entry resolves to HomePage and that each of its buttons
 * starts the expected screen.
 */
package media.photo.editor.tool.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void launcherOpensHomePageWhoseButtonsOpenScanAndAvailableUpdates() {
        // Resolving through the package manager tests the manifest's MAIN/LAUNCHER filter, not
        // just the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("media.photo.editor.tool.softwareupdate");
        assertEquals(HomePage.class.getName(), launch.getComponent().getClassName());

        HomePage home = Robolectric.buildActivity(HomePage.class, launch).setup().get();
        home.findViewById(R.id.btn_scan).performClick();
        // getNextStartedActivity removes the intent it returns, so the second assertion sees only
        // the second button's start.
        assertEquals(ScanActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_available).performClick();
        assertEquals(AvalibleUpdate.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
