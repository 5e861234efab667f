/*
 * Shows the chosen firmware version and runs an update transfer to the scale. onCreate reads the
 * chosen index from the intent, registers on the EventBus, and installs a listener on the shared
 * ScaleCommunicationService. That listener hands received bytes to the current Isp only while it
 * is in ISP mode. onCreate then loads the Scale list in the background and shows the entry once it
 * arrives. The onEventMainThread handlers, all on the main thread, share currFirmware,
 * scaleFirmwareList and isp: a version event changes the index, a switch event starts a new Isp on
 * the chosen Scale, and progress and completion events update tv_progress.
 */
package priveza.co.firmwareupdatepearl;

import priveza.co.firmwareupdatepearl.Ui.guide.ConnectAppActivity;
import priveza.co.firmwareupdatepearl.Ui.selectFirmware.SelectFirmwareActivity;
import priveza.co.firmwareupdatepearl.Ui.switchupdatemode.SwitchUpdateEvent;
import priveza.co.firmwareupdatepearl.Ui.switchupdatemode.SwitchUpdateModeHelperActivity;
import priveza.co.firmwareupdatepearl.common.CommLogger;
import priveza.co.firmwareupdatepearl.firmware.Isp;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareProgressEvent;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareUpdateCompleteEvent;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareVersionEvent;
import priveza.co.firmwareupdatepearl.firmware.version.FirmwareVersionFactory;
import priveza.co.firmwareupdatepearl.firmware.version.OnGetFirmwareCompleted;
import priveza.co.firmwareupdatepearl.scale.Scale;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The update screen: shows the chosen firmware version and, once the scale is switched to update
 * mode, sends that version's image to it and shows the progress.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Log tag for failures in parsing received bytes.
     */
    public static final String TAG = "MainActivity";

    private TextView tv_firmware_ver;
    private TextView tv_progress;
    private Button btn_connect_app;
    private Button btn_switch_update_mode;
    /**
     * Stays null until the background load succeeds; showFirmware and the switch handler do
     * nothing while it is null.
     */
    private ArrayList<Scale> scaleFirmwareList;
    /**
     * Index into scaleFirmwareList; 0 when the intent carries no extra.
     */
    private int currFirmware;
    private ScaleCommunicationService scaleCommunicationService;
    /**
     * Null until the first SwitchUpdateEvent; each later event replaces it with a new Isp.
     */
    private Isp isp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();
        init_views();
        currFirmware = getIntent().getIntExtra(SelectFirmwareActivity.extra_firmware_ver, 0);
        // Registers before the list load starts, so a version event that arrives before the list
        // is kept in currFirmware and shown once the list arrives.
        EventBus.getDefault().register(this);
        scaleCommunicationService = ScaleCommunicationService.getInstance();
        scaleCommunicationService.setOnDataReceivedListener(new ScaleCommunicationService.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data) {
                for (byte b : data) {
                    // Checked for every byte, so bytes that arrive with no Isp or with ISP mode
                    // off are dropped.
                    if (isp != null && isp.isIspMode()) {
                        try {
                            isp.parse_input(b);
                        } catch (IOException e) {
                            // A byte that fails is only logged, and the loop goes on with the next
                            // byte.
                            CommLogger.loge(TAG, "parse_input failed: " + e.getMessage());
                        }
                    }
                }
            }
        });
        // Copies the images, so that each Scale holds its firmware file.
        FirmwareVersionFactory.getFirmwares(new OnGetFirmwareCompleted() {
            @Override
            public void done(final ArrayList<Scale> result, Exception e) {
                // On an error the list stays null, so no version is shown and switch events are
                // ignored.
                if (e == null) {
                    // The result is stored and shown on the UI thread, so the field that the
                    // main-thread handlers read is written only there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scaleFirmwareList = result;
                            showFirmware();
                        }
                    });
                }
            }
        }, this, true);
    }

    private void setupActionBar() {
        getSupportActionBar().setTitle("Firmware Update");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.icon_empty);
    }

    private void init_views() {
        tv_firmware_ver = findViewById(R.id.tv_firmware_ver);
        tv_firmware_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectFirmwareActivity.class);
                // Passes the current index so the selector starts from the version shown here.
                intent.putExtra(SelectFirmwareActivity.extra_firmware_ver, currFirmware);
                startActivity(intent);
            }
        });
        tv_progress = findViewById(R.id.tv_progress);
        btn_connect_app = findViewById(R.id.btn_connect_app);
        btn_connect_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ConnectAppActivity.class));
            }
        });
        btn_switch_update_mode = findViewById(R.id.btn_switch_update_mode);
        btn_switch_update_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SwitchUpdateModeHelperActivity.class));
            }
        });
    }

    private void showFirmware() {
        // Shows nothing and keeps the old text when the list is missing or the index is past its
        // end; for example, index 3 of a 3-entry list.
        if (scaleFirmwareList != null && currFirmware < scaleFirmwareList.size()) {
            tv_firmware_ver.setText(scaleFirmwareList.get(currFirmware).getFirmwareNamePretty());
        }
    }

    public void onEventMainThread(FirmwareVersionEvent event) {
        currFirmware = event.selectedFirmwareVersion;
        showFirmware();
    }

    /**
     * The scale is in update mode: the chosen version's image is sent to it.
     */
    public void onEventMainThread(SwitchUpdateEvent event) {
        // A switch before the list has loaded is dropped, not queued, so the user must switch
        // again.
        if (scaleFirmwareList == null) {
            return;
        }
        // A transfer that this screen started before ends before the new one starts.
        if (isp != null) {
            // Turning the old Isp off makes the listener stop feeding it before the new one takes
            // over.
            isp.setIspMode(false);
        }
        isp = new Isp(scaleFirmwareList.get(currFirmware), scaleCommunicationService, this);
        // Set before start_transfer, so the scale's replies to the first frame already reach
        // parse_input.
        isp.setIspMode(true);
        if (!isp.start_transfer()) {
            // ISP mode goes off again on failure, so later bytes from the scale are ignored.
            isp.setIspMode(false);
            tv_progress.setText("Update failed");
        }
    }

    public void onEventMainThread(FirmwareProgressEvent event) {
        // For example, is_erase true with progress 2 gives "Erasing 2%".
        tv_progress.setText((event.is_erase ? "Erasing " : "Updating ") + event.progress + "%");
    }

    public void onEventMainThread(FirmwareUpdateCompleteEvent event) {
        if (isp != null) {
            isp.setIspMode(false);
        }
        tv_progress.setText("Update complete");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Up included, finishes the screen.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops delivery to a destroyed screen. Turning ISP mode off makes the
        // listener, still set on the shared service, drop any further bytes.
        EventBus.getDefault().unregister(this);
        if (isp != null) {
            isp.setIspMode(false);
        }
        super.onDestroy();
    }
}
