/*
 * Carries the selected firmware version number in a single public int field.
 */
package priveza.co.firmwareupdatepearl.firmware.events;

public class FirmwareVersionEvent {
    public int selectedFirmwareVersion = 0;
    public FirmwareVersionEvent(int selectedFirmwareVersion) {
        this.selectedFirmwareVersion = selectedFirmwareVersion;
    }
}
