/*
 * Builds the list of firmware images the app offers off the calling thread and hands it back
 * through OnGetFirmwareCompleted. getFirmwares starts a worker thread. When if_copy is set, that
 * thread copies each bundled raw firmware resource and takes back a File for it. getScale then
 * wraps that File with its major and minor number, release-note text and option in a Scale. The
 * three entries are added in a fixed order, and the finished list goes to done on that worker
 * thread. Each copy has to precede the getScale call that reads the shared file variable.
 */
package priveza.co.firmwareupdatepearl.firmware.version;

import priveza.co.firmwareupdatepearl.R;
import priveza.co.firmwareupdatepearl.firmware.RawFile.RawFileHelper;
import priveza.co.firmwareupdatepearl.scale.Scale;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FirmwareVersionFactory {

    /**
     * Returns at once; the list arrives later through onGetFirmwareCompleted.done. With if_copy
     * false no resource is copied and every Scale in the list gets a null firmware file.
     */
    public static void getFirmwares(final OnGetFirmwareCompleted onGetFirmwareCompleted, final Context context, final boolean if_copy) {
        try {
            // An anonymous Thread subclass keeps the resource copying off the calling thread; its
            // run method captures the three final parameters.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // A fresh local list per call, so separate calls never share or see each
                    // other's entries.
                    ArrayList<Scale> scales = new ArrayList<>();

                    RawFileHelper rawFileHelper = new RawFileHelper(context);
                    // Shared by all three entries: each getScale call reads whatever this holds at
                    // that moment, so each copy step must run directly before the entry it belongs
                    // to. With if_copy false it stays null throughout.
                    File file = null;

                    if(if_copy){
                        // Copies the 2.0.010 raw resource and then asks the helper for the File of
                        // that same resource id, which the next getScale call picks up.
                        rawFileHelper.copy_to_external(R.raw.pearl_20010_20210616);
                        file = rawFileHelper.getCopiedFile(R.raw.pearl_20010_20210616);
                    }

                    // Major 2, minor 1, option 1 makes getFirmwareNamePretty return the fixed name
                    // priveza-2.0.010, not priveza-2.1.
                    scales.add(getScale(file,2, 1, "Priveza Pearl 2.0.010 Release Notes\n\nMajor Firmware Update\n\nAdded:\n- Improved startup ability\n- New and improved battery level indicator\n- Updated low battery warning message display\n- Added Portafilter Mode, replacing Auto-Tare Mode\n- Added Portafilter Auto Reset Setting\n\nAdditional firmware updates include:\n\n- Battery level indicator: To access; when the scale is off, press and hold the Power button " +
                            "until [ bAt ] is shown on the display. It will show after 'SET' appears. The scale will display battery power, e.g. \u2018Bat 90\u2019 referring to 90% battery.\n\n" +
                            "- Portafilter Mode: In this mode, the scale automatically detects a portafilter or other vessel. Remove the portafilter to add coffee grounds, then replace it on the " +
                            "scale to measure the weight of the coffee grounds. Repeat as needed to adjust the weight. The scale will reset the mode after the portafilter has been removed after a selected amount of " +
                            "seconds. 15 seconds is the default. To reset the mode manually, double tap on the Tare button.\n\n" +
                            "- Portafilter Auto Reset Setting: The setting menu display appears as [ Port.rS ]. This setting provides options on how long to wait before resetting. If this setting is set to off, the scale " +
                            "auto-tares whenever a weight is placed onto or removed from the scale, just like the original Auto-Tare Mode.\n",1));


                    if(if_copy){
                        // Replaces file with the Option A image; the 2.0.010 Scale above already
                        // stores its own reference in its field, so reassigning the local here
                        // does not change it.
                        rawFileHelper.copy_to_external(R.raw.p_20009_a_checksum);
                        file = rawFileHelper.getCopiedFile(R.raw.p_20009_a_checksum);
                    }
                    // Major 2, minor 0, option 1 is named priveza-2.0 Option A.
                    scales.add(getScale(file,2, 0, "Option A, FW 2.0.009 *************************\n\nNote: \n\nFor your convenience, You have 2 options when updating your Pearl with FW 2.0.008\n\nBoth options has the same firmware, modes and functions included,the difference is which modes will be automatically enabled after Update.\n\n(Modes can at any time be Enabled or Disabled using the Pearl Settings)\n\nOption A: Firmware with the following modes Enabled by default: \n\nMode 0 - Weighing Mode\nMode 2 - Timer Mode \nMode 5 - Auto Tare Mode (New)\n\nOption B: Firmware with the following modes Enabled by default: \n\nMode 0 - Weighing Mode\nMode 2 - Timer Mode\nMode 3 - Timer Auto Start Mode (New)\nMode 4 - Beverage Mode (New)\nMode 5 - Auto Tare Mode (New)\n\n -----------------------------\n\nNew Operations:\n\nMode 3 - Timer Auto Start Mode: Place materials on scale. Tap Power Button to automatically tare. Begin pouring and timer will start with the pour.\n\nMode 4 - Beverage Mode: Follow instructions on screen to place the carafe, filter, and coffee (tap Tare in between steps). Timer will start with the pour. Lift items off to stop timer. The flashing number is your beverage weight with all items subtracted.\n\nMode 5 - Auto Tare Mode: Displays weight only. Place item on scale and it will automatically tare. \n\nGram/Oz quick toggle via T long press \nChange to: \nFeature added back in: gram/oz quick toggle via T long press. \n\nTo turn Pearl OFF, double tap Power Button. We removed the long press Power Button to turn the scale off.\n\nFixes:\n\nAuto Power Off - When there is no weight change and the timer runs to 9:59, some scales were not automatically turning off. This has been fixed to have the scales automatically turn off to preserve battery. \n\nPlease Visit our manual online for full description and instructions\n\nhttp://manual.example/pages/scale-manual\n\nSettings:\n\nMode 0 - Weighing Mode\nMode 1 - Espresso Mode\nMode 2 - Timer Mode\nMode 3 - Auto Start Mode\nMode 4 - Beverage Mode\nMode 5 - Auto Tare Mode\n\n\n",1));
                    if(if_copy){
                        rawFileHelper.copy_to_external(R.raw.p_20009_b_checksum);
                        file = rawFileHelper.getCopiedFile(R.raw.p_20009_b_checksum);
                        // Logs the copied Option B image's length in bytes at verbose level;
                        // File.length returns 0 when the path does not exist, so a zero here
                        // points to a missing copy.
                        Log.v("Copied file size:","file size " + String.valueOf(file.length()));
                    }
                    // Option 2 selects the Option B label: priveza-2.0 Option B.
                    scales.add(getScale(file,2, 0, "Option B, FW 2.0.009 *************************\n\nNote: \n\nFor your convenience, You have 2 options when updating your Pearl with FW 2.0.008\n\nBoth options has the same firmware, modes and functions included,the difference is which modes will be automatically enabled after Update.\n\n(Modes can at any time be Enabled or Disabled using the Pearl Settings)\n\nOption B: Firmware with the following modes Enabled by default: \n\nMode 0 - Weighing Mode\nMode 2 - Timer Mode\nMode 3 - Timer Auto Start Mode (New)\nMode 4 - Beverage Mode (New)\nMode 5 - Auto Tare Mode (New)\n\nOption A: Firmware with the following modes Enabled by default: \n\nMode 0 - Weighing Mode\nMode 2 - Timer Mode \nMode 5 - Auto Tare Mode (New)\n\n -----------------------------\n\nNew Operations:\n\nMode 3 - Timer Auto Start Mode: Place materials on scale. Tap Power Button to automatically tare. Begin pouring and timer will start with the pour.\n\nMode 4 - Beverage Mode: Follow instructions on screen to place the carafe, filter, and coffee (tap Tare in between steps). Timer will start with the pour. Lift items off to stop timer. The flashing number is your beverage weight with all items subtracted.\n\nMode 5 - Auto Tare Mode: Displays weight only. Place item on scale and it will automatically tare. \n\nGram/Oz quick toggle via T long press \nChange to: \nFeature added back in: gram/oz quick toggle via T long press. \n\nTo turn Pearl OFF, double tap Power Button. We removed the long press Power Button to turn the scale off.\n\nFixes:\n\nAuto Power Off - When there is no weight change and the timer runs to 9:59, some scales were not automatically turning off. This has been fixed to have the scales automatically turn off to preserve battery. \n\nPlease Visit our manual online for full description and instructions\n\nhttp://manual.example/pages/scale-manual\n\nSettings:\n\nMode 0 - Weighing Mode\nMode 1 - Espresso Mode\nMode 2 - Timer Mode\nMode 3 - Auto Start Mode\nMode 4 - Beverage Mode\nMode 5 - Auto Tare Mode\n\n\n",2));

                    // Delivered on the worker thread in the order 2.0.010, Option A, Option B,
                    // with a null exception; a caller that touches views has to switch to the main
                    // thread itself.
                    onGetFirmwareCompleted.done(scales, null);
                }
            };
            // start returns immediately, so getFirmwares may return before the copying has
            // finished.
            thread.start();
        }
        catch (Exception e) {
            // Reached only if creating or starting the thread throws, since work inside run
            // happens on the other thread; it reports a null list and a null exception on the
            // calling thread, so callers must treat a null list as failure.
            onGetFirmwareCompleted.done(null, null);
        }
    }

    /**
     * Thin adapter that reorders the arguments into the Scale constructor's order, with the file
     * fourth and the option last.
     */
    private static Scale getScale(File file, int currentFirmwareMajorVersion, int currentFirmwareMinorVersion, String description, int option) {
        return new Scale(currentFirmwareMajorVersion, currentFirmwareMinorVersion, description, file, option);
    }
}
