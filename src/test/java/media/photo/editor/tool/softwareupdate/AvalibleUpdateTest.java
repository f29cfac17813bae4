/*
 * Exercises the screen that checks installed packages one by one against a local HTTP store, using
 * SSUHelper.counter as their shared index. checkAll hides the progress dialog, waits for a
 * condition, then lets another half second pass to show that no further dialog appeared.
 */
package media.photo.editor.tool.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AvalibleUpdateTest {

    @After
    public void stopStore() {
        TestStore.stop();
    }

    /**
     * Opens the screen and hides its progress dialog; the checks go on until done holds.
     */
    private static AvalibleUpdate checkAll(Predicate<AvalibleUpdate> done) throws Exception {
        AvalibleUpdate available = Robolectric.buildActivity(AvalibleUpdate.class).setup().get();
        // The dialog opens during setup; keeping a reference lets the later assertSame detect a
        // newer one.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("CHECKING APP UPDATES", shadowOf(dialog).getTitle().toString());
        // The negative button only hides the dialog; the checks go on, since done is awaited
        // afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper delivers the dismissal before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        TestStore.await(() -> done.test(available));
        // The condition is never true, so this runs all 500/20 = 25 steps of 20 ms, giving any
        // work queued by the checks time to run.
        TestStore.runUntil(() -> false, 500, 20);
        // Each package was checked once: no new round of checks opened another dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        return available;
    }

    @Test
    public void listsTheAppsWithANewerVersionAndAPickOpensItsInfo() throws Exception {
        TestStore.serve("com.newer=1.10", "com.same=2.0");
        TestStore.install("com.newer", "Newer", "1.9");
        TestStore.install("com.same", "Same", "2.0");

        // Done once an update is found and the counter has reached packageCount; com.same is 2.0
        // on both sides and stays off the list.
        AvalibleUpdate available = checkAll(a -> !a.updatePackages.isEmpty() && SSUHelper.counter == a.packageCount);
        ListView apps = (ListView) available.findViewById(R.id.applist);
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("com.newer", ((PackageInfo) apps.getAdapter().getItem(0)).packageName);

        shadowOf(apps).performItemClick(0);
        Intent info = shadowOf(available).getNextStartedActivity();
        // The pick opens ApkInfo, which takes the package from AppData rather than from the
        // intent, so the captured intent can build it here.
        assertEquals(ApkInfo.class.getName(), info.getComponent().getClassName());
        ApkInfo apkInfo = Robolectric.buildActivity(ApkInfo.class, info).setup().get();
        assertEquals("Newer", ((TextView) apkInfo.findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.newer", ((TextView) apkInfo.findViewById(R.id.app_apk)).getText().toString());

        available.onBackPressed();
        assertTrue(available.isFinishing());
    }

    @Test
    public void saysSoWhenNoAppHasAnUpdate() throws Exception {
        TestStore.serve("com.same=2.0");
        TestStore.install("com.same", "Same", "2.0");

        AvalibleUpdate available = checkAll(a -> a.findViewById(R.id.notext).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, available.findViewById(R.id.notext).getVisibility());
    }

    @Test
    public void comingBackWhileACheckIsPendingStartsNoSecondCheck() throws Exception {
        // A store that takes the connection and never answers keeps the first check pending.
        try (ServerSocket silentStore = new ServerSocket(0)) {
            // The socket accepts connections into its backlog but never replies, so the first
            // request hangs until the socket closes at the end of the try.
            System.setProperty("updatechecker.store", "http://127.0.0.1:" + silentStore.getLocalPort());
            TestStore.install("com.same", "Same", "2.0");
            // pause then resume runs the resume path again while the first check is still waiting.
            Robolectric.buildActivity(AvalibleUpdate.class).setup().pause().resume();
            // The counter is the index of the next package to check.
            assertEquals(1, SSUHelper.counter);
        }
    }
}
