package priveza.co.firmwareupdatepearl.structs;

import priveza.co.firmwareupdatepearl.firmware.IspConstants;

import javolution.io.Struct;

/**
 * Holds one whole frame sent to the scale: token, length, command, page, subpage, one packet of
 * data and four sum bytes.
 */
public class _ls_sent_buf extends Struct {
    public final Unsigned8[] buf = array(new Unsigned8[IspConstants.PACKER_SIZE + 9]);
}
