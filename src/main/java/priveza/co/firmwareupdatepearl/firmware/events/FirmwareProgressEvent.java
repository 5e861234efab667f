/*
 * Carries an integer progress value and a flag marking whether it belongs to an erase step.
 */
package priveza.co.firmwareupdatepearl.firmware.events;

public class FirmwareProgressEvent {

    public boolean is_erase = false;
    public int progress = 0;

    public FirmwareProgressEvent(int progress, boolean is_erase) {
        this.is_erase = is_erase;
        this.progress = progress;
    }
}
