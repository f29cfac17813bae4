/*
 * Checks installed packages against the store one at a time with UpdateChecker and lists those
 * that have an update. onCreate resets SSUHelper.counter to 0, and onResume reloads the package
 * list and calls Check unless a check is already pending. Check takes the package at the counter,
 * advances the counter and starts one UpdateChecker. Every result callback calls Check again, so
 * the checks form a chain that ends when the counter reaches packageCount and the progress dialog
 * is dismissed. Each step also runs a CheckProgress task that shows the dialog on the first
 * package and sets its percentage. Tapping a listed app hands its PackageInfo to AppData and moves
 * to ApkInfo.
 */
package media.photo.editor.tool.softwareupdate;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.List;

public class AvalibleUpdate extends AppCompatActivity implements UpdateCheckerResult {
    ProgressDialog progressDialog;
    List<PackageInfo> installedPackages;
    UpdateAdapter adapter;
    PackageInfo currentPackage;
    String currentVersion, currentPackageName;
    PackageManager packageManager;
    ListView appList;
    TextView emptyText;
    /**
     * Size of installedPackages as last loaded in onResume; Check stops starting checks once the
     * shared counter reaches it.
     */
    int packageCount;
    /**
     * Packages found to have an update, in the order their answers arrived; only the two
     * found-update callbacks append to it.
     */
    List<PackageInfo> updatePackages = new ArrayList<PackageInfo>();
    /**
     * Set by onBackPressed so that navigateBack finishes this screen instead of opening ApkInfo.
     */
    boolean exitPending = false;
    /**
     * True from the moment Check starts a package until a call to Check finds no package left.
     */
    boolean checkPending = false;
    private TextView title;
    //Blur Effect
    private BlurDialogEngine mBlurEngine;


    /**
     * The installed package list is reloaded on every resume, and the check chain continues from
     * SSUHelper.counter. A check still pending from before the pause goes on with the chain itself.
     */
    @Override
    protected void onResume() {
        packageManager = getPackageManager();
        installedPackages = packageManager
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);
        appList = (ListView) findViewById(R.id.applist);
        emptyText = (TextView) findViewById(R.id.notext);
        packageCount = installedPackages.size();

        if (!checkPending) {
            Check();
        }
        super.onResume();
    }

    public void Check() {
        checkPending = SSUHelper.counter < packageCount;
        if (checkPending) {
            // The progress task starts before the counter moves on. Its onPreExecute therefore
            // sees 0 on the very first package and creates and shows the dialog then.
            new CheckProgress().execute("");

            // currentPackage names the package whose answer the next callback reports; this holds
            // only because a single check runs at a time.
            currentPackage = installedPackages.get(SSUHelper.counter);
            currentPackageName = currentPackage.applicationInfo.packageName;
            SSUHelper.counter++;
            PackageInfo pkgInfo;
            try {
                pkgInfo = packageManager.getPackageInfo(currentPackageName, 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                // Removed since the listing: nothing to check, so go on with the next package.
                Check();
                return;
            }
            // The installed version name and the package name are handed to the checker. Its
            // answer arrives in one of the callbacks below, all of which call Check again.
            currentVersion = pkgInfo.versionName;
            UpdateChecker checker = new UpdateChecker(this, this);
            checker.setSuccessfulChecksRequired(2);
            checker.start(currentVersion, currentPackageName);

        }
        // Reached from the last package's answer: every package has been checked once. The
        // counter stays at packageCount, so a later Check() starts no new round.
        else if (SSUHelper.counter == packageCount) {
            progressDialog.dismiss();
            if (updatePackages.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Computes the check percentage off the UI thread and pushes it to the progress dialog.
     */
    class CheckProgress extends AsyncTask<String, Integer, String> {

        /**
         * onPreExecute runs inside execute() on the calling thread, before Check advances the
         * counter. Only the first package (counter 0) builds and shows the dialog; later tasks
         * reuse the same progressDialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (SSUHelper.counter == 0) {
                progressDialog = new ProgressDialog(AvalibleUpdate.this, R.style.MyAlertDialogStyle);

                Typeface tf = Typeface.createFromAsset(getAssets(), Constants.appFontTitle);

                SpannableString span = new SpannableString("CHECKING APP UPDATES");
                span.setSpan(new RelativeSizeSpan(1.02f), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new CustomTypefaceSpan(AvalibleUpdate.this, "", tf), 0, span.length(), 0);
                SpannableString span1 = new SpannableString("Please Wait....");
                span1.setSpan(new RelativeSizeSpan(1.0f), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span1.setSpan(new CustomTypefaceSpan1(AvalibleUpdate.this, "", tf), 0, span1.length(), 0);

                progressDialog.setTitle(span);
                progressDialog.setMessage(span1);
                // Determinate horizontal bar from 0 to 100, matching the integer percentage
                // computed in publishPercentage.
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);

                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(true);

                // Hide only dismisses the dialog; the check chain keeps running, and later
                // progress updates still go to the hidden dialog.
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Avoids showing the dialog over an activity that is already closing.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return publishPercentage(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(progress[0]);
        }

        private String publishPercentage(String... params) {
            int progressUpdate = 0;
            try {
                // Uses the counter as it stands when the task runs; for example, counter 3 of 40
                // packages gives 3*100/40 = 7 by integer division. packageCount is above 0 here,
                // because Check only starts a task while counter < packageCount.
                progressUpdate = SSUHelper.counter * 100 / packageCount;
                publishProgress(progressUpdate);
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Span that draws and measures text with the Typeface it was given, whatever family string is
     * passed to TypefaceSpan.
     */
    @SuppressLint("ParcelCreator")
    public class CustomTypefaceSpan extends TypefaceSpan {
        final AvalibleUpdate activity;
        private final Typeface newType;

        public CustomTypefaceSpan(AvalibleUpdate avalibleUpdate, String family, Typeface type) {
            super(family);
            activity = avalibleUpdate;
            newType = type;

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();

            // Style bits the previous typeface had but the new one lacks are imitated on the
            // paint. For example, old BOLD|ITALIC (3) and new BOLD (1) give fake 2, so only the
            // -0.3 skew is applied.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & android.graphics.Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & android.graphics.Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.3f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Same logic as CustomTypefaceSpan; the dialog uses this span for its message and the other
     * one for its title.
     */
    @SuppressLint("ParcelCreator")
    public class CustomTypefaceSpan1 extends TypefaceSpan {
        final AvalibleUpdate activity;
        private final Typeface newType;

        public CustomTypefaceSpan1(AvalibleUpdate avalibleUpdate, String family, Typeface type) {
            super(family);
            activity = avalibleUpdate;
            newType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle = old == null ? 0 : old.getStyle();

            int fake = oldStyle & ~tf.getStyle();
            if ((fake & android.graphics.Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & android.graphics.Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.3f);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * After the back key, exitPending makes this finish the screen. After a list tap, it opens
     * ApkInfo without finishing, so this screen stays on the back stack; both paths use the slide
     * animation.
     */
    protected void navigateBack() {
        if (exitPending) {
            exitPending = false;
            finish();
        } else {
            Intent mainActivity = new Intent(this, ApkInfo.class);
            startActivity(mainActivity);
        }
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void foundUpdateAndDontShowIt(String storeVersion, String url) {
        // Adds the package whose check just returned. currentPackage still holds it because Check,
        // which overwrites it, is called only at the end of this callback. The adapter is rebuilt
        // over the whole list and the click listener is reattached on every find.
        updatePackages.add(currentPackage);
        adapter = new UpdateAdapter(AvalibleUpdate.this, updatePackages,
                packageManager);
        adapter.notifyDataSetChanged();
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // A tap stores the chosen PackageInfo in the AppData application object, then
                // navigateBack opens ApkInfo because exitPending is false.
                PackageInfo appSelected = (PackageInfo) parent
                        .getItemAtPosition(position);
                ((AppData) getApplicationContext())
                        .setPackageInfo(appSelected);
                navigateBack();
            }
        });
        Check();

    }

    /**
     * Same handling as foundUpdateAndDontShowIt.
     */
    @Override
    public void foundUpdateAndShowIt(String storeVersion, String url) {
        updatePackages.add(currentPackage);
        adapter = new UpdateAdapter(AvalibleUpdate.this, updatePackages,
                packageManager);
        adapter.notifyDataSetChanged();
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                PackageInfo appSelected = (PackageInfo) parent
                        .getItemAtPosition(position);
                ((AppData) getApplicationContext())
                        .setPackageInfo(appSelected);
                navigateBack();
            }
        });
        Check();
    }

    /**
     * The up-to-date outcome and every error outcome add nothing and move the chain on to the next
     * package, so one failed check does not stop the scan.
     */
    @Override
    public void returnUpToDate(String storeVersion, String url) {
        Check();
    }

    @Override
    public void returnNetworkError() {
        Check();
    }

    @Override
    public void returnStoreError() {
        Check();
    }

    @Override
    public void returnMultipleApksPublished() {
        Check();
    }

    @Override
    public void returnAppUnpublished() {
        Check();
    }

    @Override
    public void onBackPressed() {
        exitPending = true;
        navigateBack();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_update);
        title = (TextView) findViewById(R.id.text);
        title.setTypeface(Typeface.createFromAsset(getAssets(), "GOTHAM-ROUNDED-MEDIUM-58E8BC57BEDE8_0.TTF"));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Resets the shared counter so a newly created screen scans from the first installed
        // package; onResume, which follows onCreate, then starts the chain.
        SSUHelper.counter = 0;
        //BLUR Image
        mBlurEngine = new BlurDialogEngine(this);
        mBlurEngine.setBlurRadius(8);
        mBlurEngine.setDownScaleFactor(8.0f);
        mBlurEngine.debug(true);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);

    }
}
