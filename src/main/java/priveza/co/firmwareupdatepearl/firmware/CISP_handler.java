/*
 * Carries the transfer state that Isp and its helpers share: the firmware file and its length, the
 * current page and subpage, an idle tick counter, erase progress and an end counter.
 */
package priveza.co.firmwareupdatepearl.firmware;

import java.io.File;

import javolution.io.Struct;

public class CISP_handler extends Struct {
    File mo_file;
    long mn_filelen;
    int mn_page;
    int mn_subpage;
    int mn_timer;
    int mn_progress;
    int mn_endcounter;
    public CISP_handler(){

    }
}
