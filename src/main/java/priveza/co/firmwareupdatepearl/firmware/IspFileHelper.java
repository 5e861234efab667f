/*
 * Points the shared handler at a firmware path and refreshes its length, reporting whether the
 * file exists.
 */
package priveza.co.firmwareupdatepearl.firmware;

import java.io.File;

public class IspFileHelper {
    public static final String TAG = "IspFileHelper";
    public static boolean openFile(String path, CISP_handler cisp_handler){
        cisp_handler.mo_file = new File(path);
        // A constructor never yields null, so only the existence check decides; on failure mo_file
        // keeps the missing file.
        if (cisp_handler.mo_file == null || !cisp_handler.mo_file.exists()) {
            return false;
        }else{
            cisp_handler.mn_filelen = cisp_handler.mo_file.length();
            return true;
        }
    }
}
