/*
 * Defines a tag constant and a static method that steps through each index of a given byte array.
 */
package priveza.co.firmwareupdatepearl.common;

public class DataVarifyer {
    public static final String TAG = "DataVarifyer";

    public static void logOutput(byte[] data){
        for(int i=0;i!=data.length;i++){
        }

    }
}
