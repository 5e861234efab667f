/*
 * Carries one firmware version int in the public firmwarever field.
 */
package priveza.co.firmwareupdatepearl.firmware.events;

public class ScaleFirmwareVersionEvent {
    public int firmwarever = 0;
    public ScaleFirmwareVersionEvent(int firmware) {
        this.firmwarever = firmware;
    }
}
