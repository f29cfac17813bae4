/*
 * Entry screen whose two buttons start ScanActivity and AvalibleUpdate. It never finishes itself,
 * so it stays on the back stack beneath whichever screen it opens.
 */
package media.photo.editor.tool.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher screen: one button opens the scan, the other the available-updates check.
 */
public class HomePage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The click only starts the scan screen; no data is passed along.
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, ScanActivity.class));
            }
        });
        // Starts the available-updates check with an empty intent, so that screen works only from
        // installed packages and its own state.
        findViewById(R.id.btn_available).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage.this, AvalibleUpdate.class));
            }
        });
    }
}
