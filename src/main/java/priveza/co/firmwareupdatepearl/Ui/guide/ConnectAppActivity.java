/*
 * Shows a static guide screen for connecting the scale with the app, with an action bar that has a
 * title and an Up arrow. Any options menu item, including Up, goes back through onBackPressed.
 */
package priveza.co.firmwareupdatepearl.Ui.guide;

import priveza.co.firmwareupdatepearl.R;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class ConnectAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_app);
        setupActionBar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_app, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This runs for every item, so each menu entry just closes the screen.
        super.onBackPressed();


        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar(){
        getSupportActionBar().setTitle("Connect the scale with APP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_empty);

    }

}
