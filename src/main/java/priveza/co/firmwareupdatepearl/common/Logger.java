/*
 * Writes each message to Android's verbose log under the given tag, with no debug switch.
 */
package priveza.co.firmwareupdatepearl.common;

import android.util.Log;

public class Logger {
    public static void log(String tag,String message){
            Log.v(tag ,message);
    }
}
