/*
 * Merges the package names handed over by the scan into the stored list without adding duplicates,
 * then hands over to the list screen. It sets no layout and finishes within onCreate, so the user
 * never sees it.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import media.photo.editor.tool.softwareupdate.db.SQLite;
import media.photo.editor.tool.softwareupdate.db.SQLiteData;

/**
 * Receives the packages a scan found with an update ("PkListUpdate"), stores those not stored yet,
 * opens the update list and answers ScanActivity with result 1003.
 */
public class AdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> updatedPackages = getIntent().getStringArrayListExtra("PkListUpdate");

        SQLite db = new SQLite(this);
        List<String> storedPackages = new ArrayList<>();
        // Reads every stored name once up front, so the membership check below doesn't query the
        // database for each incoming package.
        for (SQLiteData item : db.getAllitems()) {
            storedPackages.add(item.getPkName());
        }
        for (String pkName : updatedPackages) {
            // Example: stored {com.stored} and incoming {com.newer, com.stored} adds only
            // com.newer, leaving two rows. storedPackages isn't updated after an insert, so a name
            // repeated in the incoming list is added each time.
            if (!storedPackages.contains(pkName)) {
                db.additem(pkName);
            }
        }

        startActivity(new Intent(this, ListUpdateActivity.class));
        // setResult must come before finish for the caller to receive the code.
        setResult(1003);
        finish();
    }
}
