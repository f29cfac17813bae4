// Stand-in for the UpdateChecker library (not served by the registries), written from the app's
// calls. It asks the store stand-in (stubs/store) at the address in the system property
// "updatechecker.store" for a package's version, off the main thread, and answers on the main thread.
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {
    static final String STORE_PROPERTY = "updatechecker.store";
    private static final String VERSION_PATTERN = "\\d+(\\.\\d+)*";
    private final Activity activity;
    private final UpdateCheckerResult result;
    private int successfulChecksRequired = 1;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        this.activity = activity;
        this.result = result;
    }

    public void setSuccessfulChecksRequired(int successfulChecksRequired) {
        this.successfulChecksRequired = successfulChecksRequired;
    }

    public void start(final String versionName, final String packageName) {
        new Thread(() -> activity.runOnUiThread(check(versionName, packageName))).start();
    }

    private Runnable check(String versionName, String packageName) {
        // By default this asks a local server for a bare version string, where the library reads
        // the Google Play details page.
        final String url = System.getProperty(STORE_PROPERTY, "http://127.0.0.1:8080") + "/details?id=" + packageName;
        int status;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            status = connection.getResponseCode();
            body = status == 200 ? read(connection) : "";
            connection.disconnect();
        } catch (IOException e) {
            return result::returnNetworkError;
        }
        final String storeVersion = body.trim();
        if (status == 404) {
            return result::returnAppUnpublished;
        } else if (status == 200 && storeVersion.equals("Varies with device")) {
            return result::returnMultipleApksPublished;
        } else if (status != 200 || !storeVersion.matches(VERSION_PATTERN)) {
            return result::returnStoreError;
        } else if (compare(storeVersion, versionName) <= 0) {
            return () -> result.returnUpToDate(storeVersion, url);
        } else if (countSuccessfulCheck(packageName, storeVersion) >= successfulChecksRequired) {
            return () -> result.foundUpdateAndShowIt(storeVersion, url);
        }
        return () -> result.foundUpdateAndDontShowIt(storeVersion, url);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            StringBuilder body = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            return body.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Counts, per package, how many checks in a row found this same store version.
     */
    private int countSuccessfulCheck(String packageName, String storeVersion) {
        SharedPreferences prefs = activity.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        int count = storeVersion.equals(prefs.getString(packageName + ".version", null))
                ? prefs.getInt(packageName + ".count", 0) + 1 : 1;
        prefs.edit().putString(packageName + ".version", storeVersion).putInt(packageName + ".count", count).commit();
        return count;
    }

    /**
     * Compares dot-separated version numbers part by part as numbers; a missing part counts as 0,
     * and so does an installed part that holds no digits.
     */
    static int compare(String storeVersion, String installedVersion) {
        String[] store = storeVersion.split("\\.");
        String[] installed = (installedVersion == null ? "" : installedVersion).split("\\.");
        for (int i = 0; i < Math.max(store.length, installed.length); i++) {
            long a = i < store.length ? number(store[i]) : 0;
            long b = i < installed.length ? number(installed[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
