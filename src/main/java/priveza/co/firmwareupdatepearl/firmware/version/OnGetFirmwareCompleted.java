/*
 * Callback that receives the built firmware list and an optional exception.
 */
package priveza.co.firmwareupdatepearl.firmware.version;

import priveza.co.firmwareupdatepearl.scale.Scale;

import java.util.ArrayList;

public interface OnGetFirmwareCompleted {
    void done(ArrayList<Scale> supportedFirmwares, Exception e);
}
