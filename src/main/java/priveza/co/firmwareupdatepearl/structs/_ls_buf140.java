package priveza.co.firmwareupdatepearl.structs;

import javolution.io.Struct;

/**
 * Holds the data bytes of one frame received from the scale.
 */
public class _ls_buf140 extends Struct {
    public final Unsigned8[] buf = array(new Unsigned8[140]);
}
