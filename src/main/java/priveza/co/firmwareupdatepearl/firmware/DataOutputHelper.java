package priveza.co.firmwareupdatepearl.firmware;

import priveza.co.firmwareupdatepearl.scale.Scale;
import priveza.co.firmwareupdatepearl.structs._ls_sent_buf;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import java.util.Arrays;

import javolution.io.Struct.Unsigned8;

public class DataOutputHelper {

    /**
     * Sums buf[start] to buf[start + len - 1], kept to 16 bits: type 0 gives the plain sum of the
     * bytes, type 1 the inner sum, the sum of the running plain sums.
     */
    public static int get_sum(int start, Unsigned8[] buf, int len, int type) {
        int sum = 0;
        int isum = 0;
        for (int i = start; i < start + len; i++) {
            sum = (sum + buf[i].get()) & 0xffff;
            isum = (isum + sum) & 0xffff;
        }
        return type == 0 ? sum : isum;
    }

    public static byte[] u1_array_to_byte_array_withlen(Unsigned8[] buf, int len) {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) buf[i].get();
        }
        return data;
    }

    /**
     * Queues the frame; the helper's timer sends it to the scale.
     */
    public static void isp_output(byte[] data, int len, ScaleCommunicationService scaleCommunicationService, IspOutputHelper ispOutputHelper) {
        ispOutputHelper.addSendingData(Arrays.copyOf(data, len));
    }

    /**
     * Sends the info frame with the firmware length, high byte first, after which the scale
     * erases. With no firmware to send nothing goes out and false is returned.
     */
    public static boolean sent_info(CISP_handler cisp_handler, Scale scale, ScaleCommunicationService scaleCommunicationService, IspOutputHelper ispOutputHelper) {
        if (cisp_handler.mn_filelen == 0) {
            return false;
        }
        _ls_sent_buf ls_sent_buf = new _ls_sent_buf();
        ls_sent_buf.buf[0].set((short) 239);
        ls_sent_buf.buf[1].set((short) 5);
        ls_sent_buf.buf[2].set((short) IspConstants.E_CMDID.CMDID_INFO.ordinal());
        for (int i = 0; i < 4; i++) {
            ls_sent_buf.buf[3 + i].set((short) ((cisp_handler.mn_filelen >> (24 - 8 * i)) & 0xff));
        }
        int ln_ichecksum = get_sum(2, ls_sent_buf.buf, 5, 1);
        ls_sent_buf.buf[7].set((short) ((ln_ichecksum >> 8) & 0xff));
        ls_sent_buf.buf[8].set((short) (ln_ichecksum & 0xff));
        int ln_checksum = get_sum(2, ls_sent_buf.buf, 5, 0);
        ls_sent_buf.buf[9].set((short) ((ln_checksum >> 8) & 0xff));
        ls_sent_buf.buf[10].set((short) (ln_checksum & 0xff));
        isp_output(u1_array_to_byte_array_withlen(ls_sent_buf.buf, 11), 11, scaleCommunicationService, ispOutputHelper);
        scale.setISPState(Scale.ISPStates.ISPRemovingState.ordinal());
        return true;
    }
}
