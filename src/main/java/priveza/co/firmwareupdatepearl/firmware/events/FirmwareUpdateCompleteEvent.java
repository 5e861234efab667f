/*
 * Carries no fields; its type alone signals a finished firmware update.
 */
package priveza.co.firmwareupdatepearl.firmware.events;

public class FirmwareUpdateCompleteEvent {
    public FirmwareUpdateCompleteEvent() {

    }
}
