/*
 * Shows one installed app, named by the DetailAPK intent extra, and lets the user open its store
 * page, launch it, update it or uninstall it. onCreate binds the views. It then reads every row of
 * the SQLite store to find the row id whose package name matches, and fills the icon, label and
 * version from PackageManager. Next it wires the click listeners and starts an UpdateChecker. The
 * checker's result callbacks then set the update image's text, drawable and enabled state.
 * selectedAppID is shared by the update and uninstall paths: that row is deleted when the store is
 * opened to update, or when the uninstaller returns RESULT_OK.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import media.photo.editor.tool.softwareupdate.db.SQLite;
import media.photo.editor.tool.softwareupdate.db.SQLiteData;

public class AppUpdateActivity extends Activity implements UpdateCheckerResult {
    UpdateChecker updateChecker;
    /**
     * Request code sent with the uninstall intent; onActivityResult acts only on results that
     * carry this value.
     */
    private int UNINSTALL_REQUEST_CODE = 1;
    ImageView appIcon;
    TextView appName, updateMainText, updateSubText, appVersion, apkText;
    CardView idcard;
    PackageManager packageManager;
    PackageInfo packageInfo;
    ImageButton back_button;
    String packageName, copyrightYear;
    CardView startCard, uninstallCard;
    ImageView updateCard;

    SQLite db ;
    int dbcount = 0 ;
    /**
     * Parallel lists filled in onCreate from the database rows: index i of id_in_db_list and index
     * i of name_in_db_list describe the same row.
     */
    ArrayList<Integer> id_in_db_list = new ArrayList<>();
    ArrayList<String> name_in_db_list = new ArrayList<>();
    /**
     * Database row id of the shown package, used by the update and uninstall paths to delete that
     * row; it stays 0 when no row's package name matches.
     */
    int selectedAppID = 0;

    /**
     * Both found-update callbacks make the same change: the update image is enabled and switched
     * to btn_update, so UpdateClickListener can open the store; the store version and URL are not
     * used.
     */
    @Override
    public void foundUpdateAndDontShowIt(String storeVersion, String url) {
        updateMainText.setText("Click to Update");
        updateSubText.setText("Click Update Now");
        updateCard.setEnabled(true);
        updateSubText.setTextColor(Color.WHITE);
        updateCard.setImageResource(R.drawable.btn_update);
    }

    @Override
    public void foundUpdateAndShowIt(String storeVersion, String url) {
        updateMainText.setText("Click to Update");
        updateSubText.setText("Click Update Now");
        updateCard.setEnabled(true);
        updateSubText.setTextColor(Color.WHITE);
        updateCard.setImageResource(R.drawable.btn_update);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for this request code come from the uninstaller started by
        // UninstallClickListener, which asks for one through EXTRA_RETURN_RESULT. On RESULT_OK the
        // package's row is deleted, the list screen is opened and this screen finishes; on
        // RESULT_CANCELED only a log line is written and the screen stays.
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.i("App", "OK");
                db.deleteitem(selectedAppID);
                startActivity(new Intent(this, ListUpdateActivity.class));
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

            } else if (resultCode == RESULT_CANCELED) {
                Log.i("App", "CANCEL");
            }
        }
    }

    /**
     * Unlike the on-screen back button, the system back key does not open ListUpdateActivity; it
     * only finishes this screen with the slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        appIcon = (ImageView) findViewById(R.id.app_icon);
        appName = (TextView) findViewById(R.id.app_name);
        appVersion = (TextView) findViewById(R.id.app_version);
        apkText = (TextView) findViewById(R.id.app_apk);
        updateMainText = (TextView) findViewById(R.id.updateMain);
        updateSubText = (TextView) findViewById(R.id.updateSubMain);
        idcard = (CardView) findViewById(R.id.id_card);
        idcard.setEnabled(true);
        startCard = (CardView) findViewById(R.id.start_card);
        updateCard = (ImageView) findViewById(R.id.update_card);
        uninstallCard = (CardView) findViewById(R.id.uninstall_card);
        back_button = (ImageButton) findViewById(R.id.ib_back);
        back_button.setOnClickListener(new BackClickListener());

        // Formats the current date with pattern yyyy, giving the four-digit current year.
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        copyrightYear = yearFormat.format(new Date());
        // Package name of the app to show; every PackageManager lookup, every URI and the database
        // match below use it.
        packageName = getIntent().getStringExtra("DetailAPK");

        //DATABASE
        db = new SQLite(this);
        if (db != null) {

            // Reads all rows once and copies their ids and package names into the parallel lists,
            // keeping the database's row order.
            List<SQLiteData> SQLiteDataList = db.getAllitems();
            dbcount = SQLiteDataList.size();

            for (SQLiteData cn : SQLiteDataList) {
                int CurrentId = cn.getId();
                String ItemName = cn.getPkName();

                id_in_db_list.add(CurrentId);
                name_in_db_list.add(ItemName);

                Log.e("dbList", "ID : " + id_in_db_list + "\n" + ":: Name : " + name_in_db_list);

            }

            if (name_in_db_list != null) {
                // Linear scan with no break, so when several rows hold the same package name the
                // last one wins: rows (3, "x") and (7, "x") give selectedAppID 7. With no match,
                // selectedAppID keeps 0.
                for (int dbcounter = 0; dbcounter < dbcount; dbcounter++) {

                    if (name_in_db_list.get(dbcounter).equals(packageName)) {
                        selectedAppID = id_in_db_list.get(dbcounter);
                        Log.e("dbList", "" + selectedAppID);
                    }
                }
            }
        }

        packageManager = getPackageManager();
        try {
            // Flags 0 are enough here, because only versionName and applicationInfo are read from
            // the result.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When the package is not found, icon stays null and setImageDrawable(null) leaves the
        // icon view empty.
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appIcon.setImageDrawable(icon);
        appName.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        appVersion.setText("Version: " + packageInfo.versionName);
        apkText.setText(packageName);

        idcard.setOnClickListener(new StorePageClickListener());
        startCard.setOnClickListener(new LaunchClickListener());
        updateCard.setOnClickListener(new UpdateClickListener());
        uninstallCard.setOnClickListener(new UninstallClickListener());

        // The checker starts last, after every view is bound, because its callbacks write to
        // updateMainText, updateSubText and updateCard. It is given the installed version name and
        // the package name, and reports back through this class's UpdateCheckerResult callbacks.
        updateChecker = new UpdateChecker(this, this);
        updateChecker.setSuccessfulChecksRequired(2);
        updateChecker.start(packageInfo.versionName,packageName);
    }

    /**
     * This callback and the four below all put the update image into the no-update state,
     * differing only in updateSubText: it is disabled, so taps do nothing, and drawn with
     * btn_no_update.
     */
    @Override
    public void returnAppUnpublished() {
        updateMainText.setText("No Update");
        updateSubText.setText("App unpublished");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnMultipleApksPublished() {
        updateMainText.setText("No Update");
        updateSubText.setText("Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnNetworkError() {
        updateMainText.setText("No Update");
        updateSubText.setText("Network Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnStoreError() {
        updateMainText.setText("No Update");
        updateSubText.setText("Store Error");
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    @Override
    public void returnUpToDate(String storeVersion, String url) {
        updateMainText.setText("No Update");
        // Shows the store's version; for example, storeVersion "2.1" gives "Last Version: 2.1".
        updateSubText.setText("Last Version: " + storeVersion);
        updateCard.setEnabled(false);
        updateCard.setImageResource(R.drawable.btn_no_update);
    }

    class UninstallClickListener implements View.OnClickListener {

        public void onClick(View v) {
            // Asks the system uninstaller to remove packageName. EXTRA_RETURN_RESULT makes it send
            // a result code back, which onActivityResult handles under UNINSTALL_REQUEST_CODE.
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + packageName));
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
        }

    }

    class UpdateClickListener implements View.OnClickListener {

        public void onClick(View v) {
            //DATABASE
            db.deleteitem(selectedAppID);

            // The market scheme opens the installed store app. When no activity handles it,
            // ActivityNotFoundException falls back to the same details page over https.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }

    }

    class LaunchClickListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                // The catch covers the null that getLaunchIntentForPackage returns for a package
                // with no launcher activity; in that case the tap only logs a stack trace.
                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class StorePageClickListener implements View.OnClickListener {

        /**
         * Opens the same store page as UpdateClickListener, but leaves the database row in place.
         */
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + packageName)));
            }
        }
    }

    class BackClickListener implements View.OnClickListener {

        /**
         * The on-screen back button opens ListUpdateActivity, then finishes this screen.
         */
        public void onClick(View v) {
            startActivity(new Intent(AppUpdateActivity.this, ListUpdateActivity.class));
            finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        }
    }

}
