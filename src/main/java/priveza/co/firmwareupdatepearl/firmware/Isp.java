/*
 * Drives a firmware update of a scale over its communication service. start_transfer opens the
 * firmware file, sends the info packet, resets the step and position, then starts a thread that
 * calls resent_timer every 200 ms while update mode is on. Each received byte goes to parse_input,
 * which counts commas as erase acknowledgements for erase progress, switches to page transfer on
 * the first other byte, and passes bytes to IspFileTransferHelper, which answers chunk requests.
 * One CISP_handler is shared by all these parts, and setIspMode(false) cancels the send timer and
 * ends the polling loop.
 */
package priveza.co.firmwareupdatepearl.firmware;

import priveza.co.firmwareupdatepearl.common.Logger;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareProgressEvent;
import priveza.co.firmwareupdatepearl.firmware.events.FirmwareUpdateCompleteEvent;
import priveza.co.firmwareupdatepearl.scale.Scale;

import android.content.Context;
import android.util.Log;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * @Classname Isp
 * @Description      // Isp
  **/
public class Isp {
    public static final String TAG = "Tag";
    private Scale scale;
    private ScaleCommunicationService scaleCommunicationService;
    private Context context;
    private IspFileTransferHelper ispFileTransferHelper;
    /**
     * Read and written only through the synchronized isIspMode and setIspMode, so the polling
     * thread sees changes made on other threads.
     */
    private boolean isISPMode = false;

    /**
     * @Method Name Isp
     * @Description  // Isp constructor
     **/
    public Isp(Scale scale, ScaleCommunicationService scaleCommunicationService, Context context){
        this.scale=scale;
        this.context=context;
        this.scaleCommunicationService=scaleCommunicationService;
        // init calls scale.getFirmwareFile(), so scale must be non-null and have a firmware file
        // before construction.
        init();
    }
    public  synchronized boolean isIspMode() {
        return isISPMode;
    }
    public  synchronized void setIspMode(boolean ispMode) {
        isISPMode = ispMode;
        // Leaving update mode ends the transfer: the send timer stops, and so does the polling
        // thread of start_transfer.
        if (!ispMode)
            ispFileTransferHelper.ispTimer.cancel();
    }
    /**
     * Field initializers run before the constructor body, so this handler already exists when init
     * fills it in.
     */
    private CISP_handler cisp_handler = new CISP_handler();

    /**
     * @Method Name init
     * @return void
     * @Description  // init method
     **/
    private void init() {
        cisp_handler.mo_file = scale.getFirmwareFile();
        // The length is read here and read again by IspFileHelper.openFile when the transfer
        // starts.
        cisp_handler.mn_filelen = scale.getFirmwareFile().length();
        // Building the helper also schedules its send timer, so queued packets can go out from
        // this point on.
        ispFileTransferHelper = new IspFileTransferHelper(scaleCommunicationService,cisp_handler);
    }

    /**
     * @return int
     * @Method Name get_erase_process
     * @Description  // get_erase_process method
     **/
    private int get_erase_process(){
        // Once page transfer has begun, erasing is always reported as finished.
        if(mn_transstep >= IspConstants.EISP_STEP.e_trans_page.ordinal()) {
            return 100;
        }
        else{
            // mn_progress stays within 0..250 through set_progress, so this maps it to 0..100; for
            // example 125 gives 12500 / 250 = 50.
            return (int)Math.floor(   (cisp_handler.mn_progress * 100) / 250    );
        }
    }

    /**
     * @return boolean
     * @Method Name start_transfer
     * @Description  // start_transfer method
     **/
    public  boolean start_transfer() {
        // Replaces mo_file with a new File for the same path and refreshes mn_filelen; returns
        // false if the file does not exist.
        if(!IspFileHelper.openFile(cisp_handler.mo_file.getAbsolutePath(),cisp_handler)){
            Logger.log(TAG,"start_transfer: file open failed:"+cisp_handler.mo_file.getAbsolutePath());
            return false;
        }
        // Sends the info packet, passing the output helper, before any state is reset; on failure
        // the method returns false and leaves the step and position as they were.
        if(! DataOutputHelper.sent_info(  cisp_handler ,scale , scaleCommunicationService ,ispFileTransferHelper.ispOutputHelper)){
            Logger.log(TAG,"start_transfer: sent_info failed.");
            return false;
        }

        Logger.log(TAG,"mn_transstep reset");
        mn_transstep = IspConstants.EISP_STEP.e_sent_info.ordinal();
        cisp_handler.mn_progress = 0;
        // Page and subpage start at -1 so that resent_timer's page 0 / subpage 0 end check cannot
        // match before the scale requests a chunk.
        cisp_handler.mn_page = -1;
        cisp_handler.mn_subpage = -1;
        cisp_handler.mn_endcounter = 0;
       // Polls resent_timer every 200 ms until it reports completion or update mode is left.
       // Exceptions are ignored and the loop carries on.
       new Thread(){
           @Override
           public void run() {
               // The loop checks the flag through a synchronized getter, so setIspMode(false) on
               // another thread stops it within one 200 ms sleep.
               while(isIspMode()) {
                   try {
                       Thread.sleep(200);
                       // True only when resent_timer has counted its third idle window at page 0 /
                       // subpage 0, after it has posted FirmwareUpdateCompleteEvent.
                       boolean stopTimer = resent_timer();
                       if(stopTimer)
                           break;
                   }catch(Exception e){
                   }
               }
           }
       }.start();

        return true;
    }
    /**
     * Current EISP_STEP stored as an ordinal; it is written by start_transfer, parse_input and
     * close_trans, and moved forward by IspFileTransferHelper.
     */
    public int mn_transstep;

    /*
     * 显示进度
     * */
    private void set_progress(boolean bl_erase) {
        // A finished erase jumps straight to 250; otherwise each call adds one, capped at 250 so
        // that erase progress never exceeds 100 percent.
        if (bl_erase)
            cisp_handler.mn_progress = 250;
        else {
            cisp_handler.mn_progress++;
            if (cisp_handler.mn_progress > 250) {
                cisp_handler.mn_progress = 250;
            }
        }
        Logger.log(TAG, "set_progress " + String.valueOf(cisp_handler.mn_progress));
    }
    /*
     * 关闭升级
     * */
    private void close_trans() {

        if (cisp_handler.mo_file != null) {
            cisp_handler.mo_file = null;
        }

        // Marks the transfer done and clears position and progress; page -1 also keeps
        // resent_timer's end check from matching.
        mn_transstep = IspConstants.EISP_STEP.e_trans_done.ordinal();
        cisp_handler.mn_page = -1;
        cisp_handler.mn_subpage = -1;
        cisp_handler.mn_progress = 0;
    }


    /**
     * @return void
     * @Method Name parse_input
     * @Description  // parse_input method
     **/
    public synchronized void parse_input(byte s_in) throws IOException {
        // Any received byte resets the idle counter, so resent_timer counts an idle window only
        // after three ticks of about 200 ms with no input.
        cisp_handler.mn_timer = 0;
        if (mn_transstep == IspConstants.EISP_STEP.e_sent_info.ordinal()) {
            // In the info step a comma is the first erase acknowledgement: it moves to the erase
            // step and returns without reaching the file parser, while any other byte falls
            // through to it.
            if (s_in == ',') {


                mn_transstep = IspConstants.EISP_STEP.e_erase_page.ordinal();
                set_progress(false);
                EventBus.getDefault().post(new FirmwareProgressEvent(get_erase_process(),true));
                return;
            }
        }
        else if (mn_transstep == IspConstants.EISP_STEP.e_erase_page.ordinal()) {
            // Each further comma is one more erase tick; any other byte ends erasing, fills
            // progress to 250 and falls through, so that same byte starts the packet parser.
            if (s_in == ',') {
                set_progress(false);
                EventBus.getDefault().post(new FirmwareProgressEvent(get_erase_process(),true));
                Log.v(TAG,"isp erasing");
                return;
            } else {
                Log.v(TAG,"isp updating");
                scale.setISPState(Scale.ISPStates.ISPUpdatingState.ordinal());
                set_progress(true);
                mn_transstep = IspConstants.EISP_STEP.e_trans_page.ordinal();
            }
        }
        // Reached for every byte except the commas consumed during the info and erase steps.
        ispFileTransferHelper.handle_trans_file(this,cisp_handler,s_in);
    }

    /*
     * Runs every 200 ms; after the scale has stayed idle at page 0 / subpage 0
     * three times in a row, the update is reported as complete. Synchronized with parse_input,
     * which resets the counters and moves the position on the receiving thread.
     * */
    private synchronized boolean resent_timer() {
        boolean bl_stop = false;
        if (cisp_handler != null) {
            cisp_handler.mn_timer++;
            if (cisp_handler.mn_timer >= 3) {
                Log.v(TAG, "cisp_handler.mn_page "+String.valueOf(cisp_handler.mn_page));

                Log.v(TAG, "cisp_handler.mn_subpage "+String.valueOf(cisp_handler.mn_subpage));
                // Idle windows at any other position leave mn_endcounter unchanged, and
                // parse_input never clears it; only reaching 3 resets it.
                if (cisp_handler.mn_page == 0 && cisp_handler.mn_subpage == 0) {
                    cisp_handler.mn_endcounter++;
                    if (cisp_handler.mn_endcounter == 3) {
                        cisp_handler.mn_timer = 0;
                        cisp_handler.mn_endcounter = 0;
                        bl_stop = true;
                        Log.v(TAG, "ISP Complete!");
                        EventBus.getDefault().post(new FirmwareUpdateCompleteEvent());
                    }
                }
                // Clearing the tick count starts the next idle window whether or not the end check
                // matched.
                cisp_handler.mn_timer = 0;
            }
        }

        return bl_stop;
    }
}
