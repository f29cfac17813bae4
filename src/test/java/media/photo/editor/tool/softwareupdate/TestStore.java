/*
 * Static helpers shared by the tests. serve writes version lines to a temp file, starts the server
 * on a free port and sets the updatechecker.store property the app reads, and stop must follow
 * each test because a later serve overwrites the field. install registers an app with
 * Robolectric's package manager, and await and runUntil poll a condition while stepping the main
 * looper.
 */
package media.photo.editor.tool.softwareupdate;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import store.StoreServer;

/**
 * The tests' store stand-in on a free local port, named by UpdateChecker's setting, and the
 * installed apps it is asked about.
 */
final class TestStore {
    /**
     * The server from the last serve call, or null after stop.
     */
    static HttpServer server;

    static void serve(String... versionLines) throws Exception {
        Path versions = Files.createTempFile("versions", ".txt");
        // Each argument becomes one line, such as com.a=1.10; no arguments gives an empty file.
        Files.write(versions, Arrays.asList(versionLines));
        // Port 0 asks the operating system for a free port, which the property then names.
        server = StoreServer.start(versions, 0);
        System.setProperty("updatechecker.store", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            // Clearing the field makes a second stop do nothing.
            server = null;
        }
    }

    /**
     * Points the checker at a local port where nothing listens, as when the network is down.
     */
    static void unreachable() throws IOException {
        // Binding to port 0 picks a free port; the socket closes when the try ends, so the
        // property names a port where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("updatechecker.store", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    static void install(String packageName, String label, String versionName) {
        // Only the package name, version name and label are set; every other field keeps its
        // default, such as an install time of 0.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        // Gives each installed app an icon, so the list rows have a drawable to show.
        packageManager.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1500 steps of 20 ms real time and 20 ms looper time, about 30 seconds.
        runUntil(done, 30_000, 20);
    }

    /**
     * Runs the main looper's clock beside the real one until done or millis: by 20 ms each 20 ms,
     * as a device does, or slower.
     */
    static void runUntil(BooleanSupplier done, int millis, int clockStep) throws InterruptedException {
        // The step count is millis/20, for example 500/20 = 25. done is checked before every step,
        // so a condition that is already true returns without advancing the clock.
        for (int i = 0; i < millis / 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs on the test thread whatever becomes due on the main looper within clockStep,
            // including work that background threads posted to it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStep));
        }
    }
}
