/*
 * Wraps Android logging: verbose messages are written only when Constants.if_debug is true, while
 * error messages are always written.
 */
package priveza.co.firmwareupdatepearl.common;

import priveza.co.firmwareupdatepearl.appconstants.Constants;

import android.util.Log;

public class CommLogger {


    public static void logv(String tag, String msg){
        if(Constants.if_debug)
            Log.v(tag,msg);
    }
    public static void loge(String tag, String msg){
        Log.e(tag,msg);
    }
}
