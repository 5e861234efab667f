/*
 * Holds one compile-time switch, which CommLogger reads to decide whether verbose messages are
 * logged.
 */
package priveza.co.firmwareupdatepearl.appconstants;

public class Constants {

    public static final boolean if_debug = false;

}
