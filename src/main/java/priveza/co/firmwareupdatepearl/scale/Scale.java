/*
 * Describes one installable firmware image: its major and minor version, release-note text, the
 * firmware File and an option number. It also holds an ISP state value guarded by the object's
 * monitor. getFirmwareNamePretty derives the display label from the version and option, and
 * init_test overwrites the version fields. Only the ISP state accessors are synchronized; the
 * other fields are read without locking.
 */
package priveza.co.firmwareupdatepearl.scale;

import java.io.File;

public class Scale {

    public enum ISPStates{
        ISPIntialState,
        ISPRemovingState,
        ISPUpdatingState,
        ISPCompletedState
    }

    /**
     * Held as a plain int, starting at 0, and read and written only through the synchronized
     * accessors, so a value set on one thread is visible to another.
     */
    private int currentISPState;

    private int currentFirmwareMajorVersion;
    private int currentFirmwareMinorVersion;
    private String versionDetail;

    private File firmwareFile;

    //a=1 b=2
    private int option;

    public Scale(int currentFirmwareMajorVersion,int currentFirmwareMinorVersion,
         String versionDetail, File firmwareFile, int option) {
        this.currentFirmwareMajorVersion =currentFirmwareMajorVersion;
        this.currentFirmwareMinorVersion =currentFirmwareMinorVersion;
        this.versionDetail = versionDetail;
        this.firmwareFile =firmwareFile;
        this.option=option;
    }

    /**
     * Overwrites the version with 1.74, so getFirmwareNamePretty then returns priveza-1.74.
     */
    public void init_test(){
        currentFirmwareMajorVersion=1;currentFirmwareMinorVersion=74;
    }

    public synchronized void setISPState(int state){
        this.currentISPState = state;
    }

    public synchronized int getISPState(){
        return this.currentISPState;
    }


    public int getCurrentFirmwareMajorVersion() {
        return this.currentFirmwareMajorVersion;
    }

    public int getCurrentFirmwareMinorVersion() {
        return this.currentFirmwareMinorVersion;
    }

    public String getCurrentFirmwareDetail() {
        return this.versionDetail;
    }

    /**
     * Examples: 2, 0, option 2 gives priveza-2.0 Option B; 2, 1, option 1 gives priveza-2.0.010; 1, 74
     * gives priveza-1.74.
     */
    public String getFirmwareNamePretty(){
        // The option only changes the label for 2.0 and 2.1; for example 2.0 with option 3 falls
        // through to priveza-2.0, and 2.1 with option 2 gives priveza-2.1.
        if(currentFirmwareMajorVersion==2&&currentFirmwareMinorVersion==0&&option==2) {
            return "priveza-" + String.valueOf(this.getCurrentFirmwareMajorVersion()) + "." + String.valueOf(this.getCurrentFirmwareMinorVersion() +" Option B");
        }else if(currentFirmwareMajorVersion==2&&currentFirmwareMinorVersion==0&&option==1){
            return "priveza-" + String.valueOf(this.getCurrentFirmwareMajorVersion()) + "." + String.valueOf(this.getCurrentFirmwareMinorVersion() +" Option A");
        }else if(currentFirmwareMajorVersion==2&&currentFirmwareMinorVersion==1&&option==1){
            return "priveza-" + "2.0.010";
        }else{
            return "priveza-" + String.valueOf(this.getCurrentFirmwareMajorVersion()) + "." + String.valueOf(this.getCurrentFirmwareMinorVersion());

        }
    }

    public File getFirmwareFile() {
        return this.firmwareFile;
    }

}
