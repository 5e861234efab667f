/*
 * Shows the name and details of one firmware version and lets the user switch to another before
 * moving on. onCreate fetches the version list through FirmwareVersionFactory and shows the entry
 * at the index in the "ver" extra, or the first entry when that extra is missing. Tapping the
 * version row opens SelectFirmwareFromListActivity for a result, and the returned index updates
 * the text and currFirmware and is posted as a FirmwareVersionEvent. The Next button either starts
 * MainActivity with currFirmware or goes back. The fetch callback writes scaleFirmwareList and
 * onActivityResult reads it.
 */
package priveza.co.firmwareupdatepearl.Ui.selectFirmware;

import priveza.co.firmwareupdatepearl.MainActivity;
import priveza.co.firmwareupdatepearl.R;
import priveza.co.firmwareupdatepearl.Ui.firmwareList.SelectFirmwareFromListActivity;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareVersionEvent;
import priveza.co.firmwareupdatepearl.firmware.version.FirmwareVersionFactory;
import priveza.co.firmwareupdatepearl.firmware.version.OnGetFirmwareCompleted;
import priveza.co.firmwareupdatepearl.scale.Scale;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectFirmwareActivity extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the reply from the list screen.
     */
    public static final int PICK_FIRMWARE = 1;
    /**
     * Extra key for a zero-based index into the firmware list, used for the incoming intent, the
     * list screen's result and the intent sent to MainActivity.
     */
    public static final String extra_firmware_ver = "ver";

    private RelativeLayout layout_firmwareversion;
    private TextView tv_firmware_ver;
    private TextView tv_firmware_detail;
    private Button btn_next;
    /**
     * Null until a fetch succeeds; onActivityResult ignores picks while it is null.
     */
    private ArrayList<Scale> scaleFirmwareList;
    private Scale scale;
    /**
     * True only after a fetch started with a "ver" extra succeeds; until then Next takes the
     * MainActivity path.
     */
    private boolean fromMain;
    /**
     * Index sent by Next. It starts at 0 and changes only when a pick returns from the list
     * screen, not from the incoming extra.
     */
    private int currFirmware = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_firmware);
        fromMain = false;
        init_views();
        setActionBar();
        Intent intent = getIntent();
        if(intent != null){
            // -1 marks a missing extra, so only a passed index takes this branch.
            final int ver = intent.getIntExtra(extra_firmware_ver, -1);
            if (ver != -1) {
                FirmwareVersionFactory.getFirmwares(new OnGetFirmwareCompleted() {
                    @Override
                    public void done(final ArrayList<Scale> result, Exception e) {
                        if(e == null){
                            scaleFirmwareList = result;
                            fromMain = true;
                            // Guards the index: with three versions, ver 3 fails the check and
                            // nothing is shown.
                            if(ver < result.size() && ver>=0) {
                                scale = result.get(ver);
                                try {
                                    // setDetail changes views, so it runs on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDetail(scale);

                                        }
                                    });
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }
                }, this, false);


            }else {
                FirmwareVersionFactory.getFirmwares(new OnGetFirmwareCompleted() {
                    @Override
                    public void done(final ArrayList<Scale> result, Exception e) {
                        if(e == null){
                            scaleFirmwareList = result;
                            // An empty list leaves the detail views unchanged.
                            if(result.size()>0) {
                                scale = result.get(0);
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDetail(scale);

                                        }
                                    });
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }
                }, this, false);
            }
        } else {
            // This path is handled the same way as the no-extra branch: it shows the first version
            // if there is one.
            FirmwareVersionFactory.getFirmwares(new OnGetFirmwareCompleted() {
                @Override
                public void done(final ArrayList<Scale> result, Exception e) {
                    if(e == null){
                        scaleFirmwareList = result;
                        if(result.size()>0) {
                            scale = result.get(0);
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setDetail(scale);

                                    }
                                });
                            } catch (Exception ex) {

                            }
                        }
                    }
                }
            }, this, false);
        }


        // Runs right after the fetch starts, not after it finishes; it only changes the font of
        // the version text.
        setFont7Seg();

    }

    private void setActionBar(){
        getSupportActionBar().setTitle("Select Firmware");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_empty);

    }

    /**
     * Puts the pretty name in the 7-segment styled text view and the detail text in its own view.
     */
    private void setDetail(Scale scale){
        tv_firmware_ver.setText(scale.getFirmwareNamePretty());
        tv_firmware_detail.setText(scale.getCurrentFirmwareDetail());
    }

    private void selectFirmwareFromList(){
        Intent intent = new Intent();
        intent.setClass(SelectFirmwareActivity.this, SelectFirmwareFromListActivity.class);
        startActivityForResult(intent, PICK_FIRMWARE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or cancelled results, are ignored.
        if(requestCode == PICK_FIRMWARE && resultCode == RESULT_OK) {
            if (scaleFirmwareList != null) {
                // The index is the tapped row position, so the third row gives 2 and selects
                // scaleFirmwareList.get(2), because the list screen labels its rows in the fetched
                // order.
                int ver = data.getIntExtra(extra_firmware_ver, 0);
                Scale scale = scaleFirmwareList.get(ver);
                setDetail(scale);
                currFirmware = ver;
                // Components subscribed to the default EventBus learn the newly chosen index here.
                EventBus.getDefault().post(new FirmwareVersionEvent(ver));

            }
        }
    }

    private void init_views(){
        layout_firmwareversion = findViewById(R.id.layout_firmwareversion);
        layout_firmwareversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirmwareFromList();
            }
        });
        tv_firmware_ver = findViewById(R.id.tv_firmware_ver);
        tv_firmware_detail = findViewById(R.id.tv_firmware_detail);

        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A screen opened with a valid index returns to its caller; otherwise the flow
                // continues to MainActivity with the current pick.
                if(!fromMain) {
                    Intent intent = new Intent();
                    intent.putExtra(extra_firmware_ver, currFirmware);
                    intent.setClass(SelectFirmwareActivity.this.getApplicationContext(), MainActivity.class);
                    SelectFirmwareActivity.this.startActivity(intent);
                }else{
                    SelectFirmwareActivity.super.onBackPressed();
                }
            }
        });

    }

    private void setFont7Seg(){
        // Loads the 7seg.ttf asset on each call; onCreate calls this once.
        tv_firmware_ver.setTypeface(Typeface.createFromAsset(getAssets(), "7seg.ttf"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_firmware, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu item, including Home/Up, goes back.
        super.onBackPressed();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Items other than settings, Up included, fall through to the superclass after going back.
        return super.onOptionsItemSelected(item);
    }

}
