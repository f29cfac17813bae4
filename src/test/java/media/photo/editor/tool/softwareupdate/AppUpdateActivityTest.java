/*
 * Drives the app-detail screen through Robolectric against a local HTTP store serving version
 * lines, with two installed apps that are both stored before each test. The tests cover opening it
 * from the list, the update-button state chosen from each store answer, and when update and
 * uninstall remove a row. open waits until the sub text is non-empty, which marks the store check
 * as finished, so no assertion races the check.
 */
package media.photo.editor.tool.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import media.photo.editor.tool.softwareupdate.db.SQLite;
import media.photo.editor.tool.softwareupdate.db.SQLiteData;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateActivityTest {
    /**
     * Each test expects to start with exactly the two rows added in setup; stored() reads them
     * back in id order.
     */
    private SQLite db;

    @Before
    public void storeTwoApps() throws Exception {
        // com.second's store version 2.0 is above its installed 1.0, while com.first is level at
        // 1.0.
        TestStore.serve("com.first=1.0", "com.second=2.0");
        TestStore.install("com.first", "First", "1.0");
        TestStore.install("com.second", "Second", "1.0");
        db = new SQLite(RuntimeEnvironment.getApplication());
        db.additem("com.first");
        db.additem("com.second");
    }

    @After
    public void stopStore() {
        TestStore.stop();
    }

    private static AppUpdateActivity open(String packageName) throws Exception {
        return open(new Intent().putExtra("DetailAPK", packageName));
    }

    private static AppUpdateActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume with the view visible; the store answer arrives
        // later, which is why open polls.
        AppUpdateActivity detail = Robolectric.buildActivity(AppUpdateActivity.class, intent).setup().get();
        // Every outcome the tests check, errors included, sets some sub text, so the wait can't
        // hang on a completed check.
        TestStore.await(() -> !text(detail, R.id.updateSubMain).isEmpty());
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (SQLiteData item : db.getAllitems()) {
            names.add(item.getPkName());
        }
        return names;
    }

    @Test
    public void listOpensTheDetailOfThePickedApp() throws Exception {
        ListUpdateActivity list = Robolectric.buildActivity(ListUpdateActivity.class).setup().get();
        ListView apps = (ListView) list.findViewById(R.id.applist);
        // A ListView creates row views only during layout; the 1000×2000 bounds are big enough for
        // both rows.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        assertEquals(2, apps.getChildCount());
        // The installed PackageInfo sets no install time, so it stays 0; the expected text is that
        // epoch date in the local zone, matching the row's format.
        String installed = new SimpleDateFormat("yyyy-MM-dd").format(new Date(0));
        assertEquals("Second", ((TextView) apps.getChildAt(1).findViewById(R.id.appname)).getText().toString());
        // version_tv shows the installed version, not the store's.
        assertEquals("1.0", ((TextView) apps.getChildAt(1).findViewById(R.id.version_tv)).getText().toString());
        assertEquals(installed, ((TextView) apps.getChildAt(1).findViewById(R.id.install_tv)).getText().toString());

        // Position 1 is com.second because rows follow database id order.
        shadowOf(apps).performItemClick(1);
        Intent picked = shadowOf(list).getNextStartedActivity();
        assertEquals("com.second", picked.getStringExtra("DetailAPK"));

        AppUpdateActivity detail = open(picked);
        assertEquals("Second", text(detail, R.id.app_name));
        assertEquals("Version: 1.0", text(detail, R.id.app_version));
        assertEquals("com.second", text(detail, R.id.app_apk));
        // Store 2.0 is above installed 1.0, so updating is enabled.
        assertEquals("Click to Update", text(detail, R.id.updateMain));
        assertTrue(detail.findViewById(R.id.update_card).isEnabled());

        // start_card is expected to launch the package's MAIN/LAUNCHER activity, so one is
        // registered for com.second.
        ComponentName main = new ComponentName("com.second", "com.second.Main");
        ShadowPackageManager packageManager = shadowOf(detail.getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        detail.findViewById(R.id.start_card).performClick();
        assertEquals(main, shadowOf(detail).getNextStartedActivity().getComponent());

        detail.findViewById(R.id.ib_back).performClick();
        assertEquals(ListUpdateActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storeAnswerSetsTheUpdateButton() throws Exception {
        // Store lines map a package to a version. com.a shows the comparison is numeric per part
        // (1.10 is above 1.9). com.b shows missing trailing parts count as zero (1.10 equals
        // 1.10.0). com.c has no line, and com.d and com.e expect the two error texts for answers
        // that aren't version numbers.
        String[][] cases = {
                // store line, installed version, main text, sub text, enabled
                {"com.a=1.10", "1.9", "Click to Update", "Click Update Now", "true"},
                {"com.b=1.10", "1.10.0", "No Update", "Last Version: 1.10", "false"},
                {null, "1.0", "No Update", "App unpublished", "false"},
                {"com.d=Varies with device", "1.0", "No Update", "Error", "false"},
                {"com.e=<html>", "1.0", "No Update", "Store Error", "false"},
        };
        List<String> lines = new ArrayList<>();
        for (String[] c : cases) {
            // A null line serves nothing for that package, so com.c at index 2 is unknown to the
            // store.
            if (c[0] != null) {
                lines.add(c[0]);
            }
        }
        // Stops the server started in setup so the one started next takes its place.
        TestStore.stop();
        TestStore.serve(lines.toArray(new String[0]));
        for (int i = 0; i < cases.length; i++) {
            // Index i names com.a through com.e in case order, matching the store lines.
            String packageName = "com." + (char) ('a' + i);
            TestStore.install(packageName, packageName, cases[i][1]);
            AppUpdateActivity detail = open(packageName);
            assertEquals(packageName, cases[i][2], text(detail, R.id.updateMain));
            assertEquals(packageName, cases[i][3], text(detail, R.id.updateSubMain));
            assertEquals(packageName, Boolean.parseBoolean(cases[i][4]), detail.findViewById(R.id.update_card).isEnabled());
        }

        TestStore.stop();
        // Nothing listens on the new port, so the connection fails and the screen is expected to
        // show Network Error.
        TestStore.unreachable();
        assertEquals("Network Error", text(open("com.a"), R.id.updateSubMain));
    }

    @Test
    public void updateDeletesThatAppsRowAndOpensTheStorePageWhichTheIdCardOpensKeepingIt() throws Exception {
        AppUpdateActivity detail = open("com.second");
        detail.findViewById(R.id.id_card).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals("market://details?id=com.second", page.getDataString());
        // Opening the store page through id_card leaves both rows.
        assertEquals(2, stored().size());

        detail.findViewById(R.id.update_card).performClick();
        // The update card opens the same page as the id card and also deletes com.second's row.
        assertEquals(page.getDataString(), shadowOf(detail).getNextStartedActivity().getDataString());
        assertEquals(1, stored().size());
        assertEquals("com.first", stored().get(0));
    }

    @Test
    public void uninstallDeletesTheRowOnlyWhenTheSystemAnswersOk() throws Exception {
        AppUpdateActivity detail = open("com.first");
        detail.findViewById(R.id.uninstall_card).performClick();
        // Uninstall is started for a result, so the row's fate waits on the system's answer.
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, asked.intent.getAction());
        assertEquals("package:com.first", asked.intent.getDataString());

        // A cancelled answer leaves the row and the screen as they were.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, stored().size());
        assertFalse(detail.isFinishing());

        // Only RESULT_OK deletes com.first's row, finishes the screen and starts the list again.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(1, stored().size());
        assertEquals("com.second", stored().get(0));
        assertTrue(detail.isFinishing());
        assertEquals(ListUpdateActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
