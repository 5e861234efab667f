/*
 * Carries no fields; its type alone signals a switch to update mode.
 */
package priveza.co.firmwareupdatepearl.firmware.events;

public class SwitchUpdateModeEvent {
    public SwitchUpdateModeEvent() {

    }
}
