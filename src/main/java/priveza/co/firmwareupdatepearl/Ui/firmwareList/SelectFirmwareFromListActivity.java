/*
 * Fills a list with one label per firmware version fetched through FirmwareVersionFactory, then
 * closes with the tapped row's position as the result. onCreate sets up the action bar and then
 * calls init_list, which attaches the click listener before it starts the fetch, so the listener
 * is in place when rows appear. The fetch callback builds the labels and hands them to the list on
 * the UI thread. Labels keep the order of the fetched list, so a row position is also an index
 * into that list for the caller.
 */
package priveza.co.firmwareupdatepearl.Ui.firmwareList;

import priveza.co.firmwareupdatepearl.R;
import priveza.co.firmwareupdatepearl.Ui.selectFirmware.SelectFirmwareActivity;
import priveza.co.firmwareupdatepearl.firmware.version.FirmwareVersionFactory;
import priveza.co.firmwareupdatepearl.firmware.version.OnGetFirmwareCompleted;
import priveza.co.firmwareupdatepearl.scale.Scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists every firmware version from FirmwareVersionFactory as "priveza-major.minor" text. Tapping
 * an entry returns its index to the caller in the "ver" extra.
 */
public class SelectFirmwareFromListActivity extends AppCompatActivity {

    /**
     * Filled only once a fetch succeeds; it stays empty if the fetch fails.
     */
    ListView firmwareListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_list);
        setupActionBar();
        init_list();


    }

    private void setupActionBar(){
        getSupportActionBar().setTitle("Select Firmware Version");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_empty);

    }


    private void init_list(){

        firmwareListView = findViewById(R.id.list_firmware);
        firmwareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position is zero-based: tapping the third row returns 2, which the caller
                // uses as an index into its own copy of the firmware list.
                intent.putExtra(SelectFirmwareActivity.extra_firmware_ver, position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        FirmwareVersionFactory.getFirmwares(new OnGetFirmwareCompleted() {
            @Override
            public void done(final ArrayList<Scale> result, Exception e) {
                // On any error no adapter is set, so the list shows no rows and nothing can be
                // picked.
                if (e == null) {
                    String[] firmwareList = new String[result.size()];
                    for (int i = 0; i!= result.size(); i++){
                        Scale scale = result.get(i);
                        // For example, major 1 and minor 5 give "priveza-1.5". Entries keep the
                        // order of the result list.
                        firmwareList[i] = "priveza-" + String.valueOf(scale.getCurrentFirmwareMajorVersion()) + "." +
                                String.valueOf(scale.getCurrentFirmwareMinorVersion());


                    }
                    try{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs inside runOnUiThread, so the view changes happen on
                                // the main thread whichever thread calls done.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.firmware_item, firmwareList);
                                firmwareListView.setAdapter(adapter);
                                firmwareListView.invalidate();

                            }
                        });



                    }catch (Exception ex){}

                }
            }
        }, this,
                true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_firmware_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Home/Up, closes the screen without calling setResult.
        super.onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
