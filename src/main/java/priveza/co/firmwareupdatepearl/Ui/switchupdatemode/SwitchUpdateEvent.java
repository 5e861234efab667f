package priveza.co.firmwareupdatepearl.Ui.switchupdatemode;

/**
 * @Classname SwitchUpdateEvent
 * @Description      // User clicks to switch to Update Mode
  **/
public class SwitchUpdateEvent {

    /**
     * Carries no data; posting an instance on the default bus is the whole signal.
     */
    public SwitchUpdateEvent() {

    }
}
