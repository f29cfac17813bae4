/*
 * Launches whatever the manifest names as its launcher against a local store and prints every text
 * view in the window, depth first, so the texts appear in view-tree order. It asserts nothing.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import store.StoreServer;

/**
 * The README's start, with Robolectric as Android: starts the store stand-in on this machine with
 * stubs/versions.txt, launches the manifest's launcher activity and prints the texts it shows.
 * Surefire's default run leaves it out, as its name doesn't end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back from the server's
        // address.
        HttpServer store = StoreServer.start(Paths.get("stubs/versions.txt"), 0);
        // Set before the activity is built so the app finds the store address when it starts
        // checking.
        System.setProperty("updatechecker.store", "http://127.0.0.1:" + store.getAddress().getPort());
        System.out.println("Store stand-in: " + System.getProperty("updatechecker.store"));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name from the intent, so the run follows the manifest
        // without code changes.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(launcher.getSimpleName() + " shows:");
        // The decor view is the window's root, so the texts include any title bar as well as the
        // layout's.
        print(shown.getWindow().getDecorView());
        store.stop(0);
    }

    private static void print(View view) {
        // TextView subclasses such as Button print their text; leaf views that aren't text print
        // nothing.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
