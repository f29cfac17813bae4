/*
 * Runs the whole scan against a local HTTP store: ScanActivity compares each installed package
 * with the store and hands the newer ones to AdsActivity, which stores them, and
 * ListUpdateActivity then lists them. Other tests check that the first network error sends the
 * user home and stops the scan, and that stop and back leave the screen.
 */
package media.photo.editor.tool.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import media.photo.editor.tool.softwareupdate.db.SQLite;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void framesOnlyAsTheClockMoves() {
        // The scan's icon and ripple animations repeat forever.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopStore() {
        TestStore.stop();
    }

    @Test
    public void scanHandsOnStoresAndListsTheAppsWithANewerStoreVersion() throws Exception {
        // Store against installed: 1.10 vs 1.9 is newer, 2.0.0 vs 2.0 is equal and 3.0 vs 2.9 is
        // newer, giving two updates.
        TestStore.serve("com.newer=1.10", "com.same=2.0.0", "com.stored=3.0");
        TestStore.install("com.newer", "Newer", "1.9");
        TestStore.install("com.same", "Same", "2.0");
        TestStore.install("com.stored", "Stored", "2.9");
        // com.stored is already in the database, so it is handed on but must not be stored twice.
        new SQLite(RuntimeEnvironment.getApplication()).additem("com.stored");

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Robolectric runs view animations about twice as fast as its clock: at half speed the
        // rotation keeps in step with the scan thread's real sleeps, as on a device.
        TestStore.runUntil(scan::isFinishing, 30_000, 10);
        // The app itself is installed too, and unlisted in the store.
        assertEquals("(4/4) Stored", ((TextView) scan.findViewById(R.id.namePk)).getText().toString());
        // Counts com.newer and com.stored; com.same is level and the app itself has no store line.
        assertEquals("Update Wait : 2", ((TextView) scan.findViewById(R.id.numUpdate)).getText().toString());
        assertEquals(100, ((ProgressBar) scan.findViewById(R.id.solid_progress)).getProgress());
        assertEquals("Sponsored", ((TextView) scan.findViewById(R.id.native_ad_title)).getText().toString());

        // The scan starts AdsActivity for a result; sorting removes any dependence on scan order.
        Intent handedOn = shadowOf(scan).getNextStartedActivityForResult().intent;
        Collections.sort(handedOn.getStringArrayListExtra("PkListUpdate"));
        assertEquals(Arrays.asList("com.newer", "com.stored"), handedOn.getStringArrayListExtra("PkListUpdate"));

        AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, handedOn).setup().get();
        assertEquals(1003, shadowOf(ads).getResultCode());
        // Two rows, not three, because com.stored was already there.
        assertEquals(2, new SQLite(ads).getAllitems().size());
        ListUpdateActivity list = Robolectric.buildActivity(ListUpdateActivity.class,
                shadowOf(ads).getNextStartedActivity()).setup().get();
        ListView apps = (ListView) list.findViewById(R.id.applist);
        assertEquals(2, apps.getAdapter().getCount());
        // Database id order puts com.stored, stored in setup, ahead of com.newer.
        assertEquals("com.stored", ((PackageInfo) apps.getAdapter().getItem(0)).packageName);
        assertEquals("com.newer", ((PackageInfo) apps.getAdapter().getItem(1)).packageName);
    }

    @Test
    public void firstNetworkErrorReturnsToHomePageWithAToastAndStopsTheScan() throws Exception {
        // Nothing listens on the store port, so the very first check fails.
        TestStore.unreachable();
        TestStore.install("com.other", "Other", "1.0");

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TestStore.await(scan::isFinishing);
        assertEquals(HomePage.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Network Error!!!", ShadowToast.getTextOfLatestToast());
        // Joining waits for the scan thread to end, so scannedCount is final when it is read: 1
        // means it stopped after one package.
        scan.scanThread.join();
        assertEquals(1, scan.scannedCount);
    }

    @Test
    public void backAndStopLeaveTheScreen() throws Exception {
        // Serving no lines lets requests succeed, so no network error finishes the screen before
        // the clicks.
        TestStore.serve();
        ScanActivity stopped = Robolectric.buildActivity(ScanActivity.class).setup().get();
        stopped.findViewById(R.id.btn_stop).performClick();
        assertTrue(stopped.isFinishing());

        ScanActivity backed = Robolectric.buildActivity(ScanActivity.class).setup().get();
        backed.findViewById(R.id.back).performClick();
        assertTrue(backed.isFinishing());
        // Back sets scanStopped as well as finishing the screen.
        assertTrue(backed.scanStopped);
    }
}
