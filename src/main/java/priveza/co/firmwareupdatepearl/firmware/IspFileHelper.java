package priveza.co.firmwareupdatepearl.firmware;

import java.io.File;

public class IspFileHelper {
    public static final String TAG = "IspFileHelper";
    public static boolean openFile(String path, CISP_handler cisp_handler){
        cisp_handler.mo_file = new File(path);
        if (cisp_handler.mo_file == null) {
            return false;
        }else{
            // File.length() gives 0 for a file that does not exist.
            cisp_handler.mn_filelen = cisp_handler.mo_file.length();
            return true;
        }
    }
}
