/*
 * Turns stored package names into PackageInfo rows through the PackageManager, shows them through
 * UpdateAdapter, and on a pick opens AppUpdateActivity with the package in DetailAPK, then
 * finishes. Rows follow the database's id order, so the earliest stored package comes first.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import media.photo.editor.tool.softwareupdate.db.SQLite;
import media.photo.editor.tool.softwareupdate.db.SQLiteData;

/**
 * Lists the stored packages; a pick opens AppUpdateActivity for it.
 */
public class ListUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_update);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        PackageManager packageManager = getPackageManager();
        List<PackageInfo> packages = new ArrayList<>();
        // Each stored name is looked up with flags 0. A name whose app is no longer installed
        // throws NameNotFoundException and is only logged, so it has no row here while its
        // database row stays.
        for (SQLiteData item : new SQLite(this).getAllitems()) {
            try {
                packages.add(packageManager.getPackageInfo(item.getPkName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Both nothing stored and nothing still installed end here. The empty adapter is still
        // attached below.
        if (packages.isEmpty()) {
            findViewById(R.id.notext).setVisibility(View.VISIBLE);
        }

        ListView appList = (ListView) findViewById(R.id.applist);
        appList.setAdapter(new UpdateAdapter(this, packages, packageManager));
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, and the cast assumes UpdateAdapter returns
                // PackageInfo objects.
                PackageInfo picked = (PackageInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(ListUpdateActivity.this, AppUpdateActivity.class);
                intent.putExtra("DetailAPK", picked.packageName);
                startActivity(intent);
                // Finishing drops this list from the back stack; the tests show the detail
                // screen's back button starts a fresh ListUpdateActivity, which rereads the
                // database after a row was deleted.
                finish();
            }
        });
    }
}
