/*
 * Parses scale requests byte by byte and answers each valid one with a chunk of the firmware file.
 * A request frame is a 239 token, a length, that many data bytes, then two 16-bit checksums sent
 * high byte first; data bytes 1 and 2 give the page and subpage. When both checksums match, the
 * reply carries token 239, a length, CMDID_TRANS_SEND, page, subpage, up to 32 file bytes from
 * offset page*256 + subpage*32, and two checksums of its own, and is passed to
 * DataOutputHelper.isp_output with the output helper. Parser state persists in fields across
 * calls, and the constructor starts the timer that drains the send queue.
 */
package priveza.co.firmwareupdatepearl.firmware;

import priveza.co.firmwareupdatepearl.firmware.events.FirmwareProgressEvent;
import priveza.co.firmwareupdatepearl.structs._ls_buf140;
import priveza.co.firmwareupdatepearl.structs._ls_sent_buf;

import android.util.Log;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;

public class IspFileTransferHelper {
    public static final String TAG = "IspFileTransferHelper";
    private CISP_handler cisp_handler;
    private _ls_buf140 ls_buf;
    /**
     * Reused: it holds the expected data length while parsing, then the reply's length while the
     * reply is built.
     */
    private int ln_len;
    private int ln_checksum;
    private int ln_ichecksum;
    /**
     * EPARSE_STEP ordinal of the parser; it starts at STEP_TOKEN and returns there after each
     * complete frame or rejected length.
     */
    private int ln_step;
    public IspOutputHelper ispOutputHelper;
    /**
     * Number of data bytes stored for the current frame; after STEP_DATA it equals the declared
     * length and is the span both checksums cover.
     */
    private int ln_pos;
    private _ls_sent_buf ls_sent_buf;
    private ScaleCommunicationService scaleCommunicationService;
    /**
     * Package-private so that Isp.setIspMode can cancel it when update mode ends.
     */
    Timer ispTimer;
    /**
     * Milliseconds between timer runs, each of which sends at most one queued packet.
     */
    public static final int send_interval = 60;

    public IspFileTransferHelper(ScaleCommunicationService scaleCommunicationService,CISP_handler cisp_handler){
        this.ln_step = IspConstants.EPARSE_STEP.STEP_TOKEN.ordinal();
        this.ln_pos = 0;
        this.ls_buf = new _ls_buf140();
        this.scaleCommunicationService=scaleCommunicationService;
        this.cisp_handler=cisp_handler;
        init_isp_out_helper();
    }


    /**
     * @return void
     * @Method Name init_isp_out_helper
     * @Description  // init_isp_out_helper method
     **/
    private void init_isp_out_helper(){
        ispOutputHelper = new IspOutputHelper(scaleCommunicationService,cisp_handler);
        ispTimer = new Timer();
        // Queued packets go out one per 60 ms tick, the first after 10 ms, until Isp leaves update
        // mode and cancels the timer.
        ispTimer.schedule(ispOutputHelper, 10, send_interval);
    }


    /**
     * @param Isp isp,CISP_handler cisp_handler,byte input
     * @Method Name handle_trans_file
     * @return void
     * @Description  // handle_trans_file method
     **/
    public  void handle_trans_file(Isp isp,CISP_handler cisp_handler,byte input) throws IOException {


        // Java bytes are signed, so masking gives 0..255 and lets the token compare equal to 239,
        // which as a signed byte reads as -17.
        int s_in = unsignedToBytes(input);

        // A fresh reply buffer is built for each byte; only a verified frame fills and sends it.
        ls_sent_buf = new _ls_sent_buf();
        Log.v(TAG, "handling trans file, ln_step="+String.valueOf(ln_step) + " s_in="+String.valueOf(s_in));


        if (ln_step == IspConstants.EPARSE_STEP.STEP_TOKEN.ordinal()) {
            // Bytes before a 239 token are dropped, which lets the parser resynchronise after a
            // bad frame.
            if(s_in==239){
                ln_step = IspConstants.EPARSE_STEP.STEP_LEN.ordinal();
            }
        }

        else if (ln_step == IspConstants.EPARSE_STEP.STEP_LEN.ordinal()) {
            ln_len = s_in;
            // A length of zero or one larger than the buffer sends the parser back to wait for a
            // token, which keeps STEP_DATA from writing past ls_buf.
            if (ln_len > 0 && ln_len <= ls_buf.buf.length) {
                ln_step = IspConstants.EPARSE_STEP.STEP_DATA.ordinal();
            } else {
                ln_step = IspConstants.EPARSE_STEP.STEP_TOKEN.ordinal();
            }
            ln_pos = 0;
        }
        else if (ln_step == IspConstants.EPARSE_STEP.STEP_DATA.ordinal()) {
            ls_buf.buf[ln_pos++].set( (short) (s_in));
            if (ln_pos == ln_len) {
                ln_step = IspConstants.EPARSE_STEP.STEP_ISUM1.ordinal();
            }
        }
        else if (ln_step == IspConstants.EPARSE_STEP.STEP_ISUM1.ordinal()) {
            // High byte first: for example 0x12 followed by 0x34 gives 0x1234.
            ln_ichecksum = s_in << 8;
            ln_step = IspConstants.EPARSE_STEP.STEP_ISUM2.ordinal();
        }
        else if (ln_step == IspConstants.EPARSE_STEP.STEP_ISUM2.ordinal()) {
            ln_ichecksum += s_in;
            ln_step = IspConstants.EPARSE_STEP.STEP_SUM1.ordinal();
        }
        else if (ln_step == IspConstants.EPARSE_STEP.STEP_SUM1.ordinal()) {
            ln_checksum = s_in << 8;
            ln_step = IspConstants.EPARSE_STEP.STEP_SUM2.ordinal();
        }
        else {
            if (ln_step == IspConstants.EPARSE_STEP.STEP_SUM2.ordinal()) {
                ln_checksum += s_in;
                ln_step = IspConstants.EPARSE_STEP.STEP_TOKEN.ordinal();
            }
            // Both checksums are recomputed over the ln_pos data bytes just received, with the
            // last argument choosing which checksum; a mismatch drops the frame and only logs.
            if ( ln_checksum == DataOutputHelper.get_sum(0, ls_buf.buf, ln_pos , 0)
                    && ln_ichecksum == DataOutputHelper.get_sum(0, ls_buf.buf, ln_pos, 1)) {
                // A valid request means erasing is over, so the step moves forward to page
                // transfer but never back.
                if (isp.mn_transstep < IspConstants.EISP_STEP.e_trans_page.ordinal())
                    isp.mn_transstep = IspConstants.EISP_STEP.e_trans_page.ordinal();
                ls_sent_buf.buf[0].set( (short) (239) );
                ls_sent_buf.buf[2].set( (short) (IspConstants.E_CMDID.CMDID_TRANS_SEND.ordinal() ));
                ls_sent_buf.buf[3].set( (ls_buf.buf[1].get()) );
                ls_sent_buf.buf[4].set( (ls_buf.buf[2].get()) );

                // Recording the position lets resent_timer detect page 0 / subpage 0 and lets
                // get_trans_process compute progress.
                cisp_handler.mn_page = ls_buf.buf[1].get();
                cisp_handler.mn_subpage = ls_buf.buf[2].get();
                RandomAccessFile file = new RandomAccessFile(cisp_handler.mo_file, "r");
                // The offset is page*256 plus subpage*32; for example page 2, subpage 3 gives 512
                // + 96 = 608.
                file.seek((ls_buf.buf[1].get() << 8)+ ls_buf.buf[2].get() * IspConstants.PACKER_SIZE);
                // Bytes left in the file from that offset, capped at 32, so the last chunk of the
                // file can be shorter.
                int n_len  = (int)file.length()-((ls_buf.buf[1].get() << 8)+ ls_buf.buf[2].get() * IspConstants.PACKER_SIZE);
                if (n_len >= IspConstants.PACKER_SIZE)
                    n_len = IspConstants.PACKER_SIZE;
                byte[] bt = new byte[n_len];
                file.read(bt);
                file.close();
                Log.v(TAG,"handling trans file file OK");
                int i = 0;
                // Copies the n_len file bytes into the reply from index 5, after token, length,
                // command, page and subpage; i ends equal to n_len.
                for (i = 0; i < IspConstants.PACKER_SIZE; i++) {
                    if (i < n_len) {
                        ls_sent_buf.buf[i + 5].set(bt[i]);
                    } else {
                        break;
                    }
                }
                // The length counts command, page, subpage and payload, that is n_len + 3 (35 for
                // a full chunk), and both checksums cover that many bytes from index 2.
                ln_len = i + 3;
                ls_sent_buf.buf[1].set( (short) (ln_len) );
                ln_ichecksum = DataOutputHelper.get_sum(2, ls_sent_buf.buf, ln_len, 1);
                // Each checksum follows the payload high byte first, the same order the parser
                // expects on input.
                ls_sent_buf.buf[i + 5].set( (short) ( (ln_ichecksum >> 8) & 0xff));
                ls_sent_buf.buf[i + 6].set( (short) ( ln_ichecksum  & 0xff ));
                ln_checksum = DataOutputHelper.get_sum(2, ls_sent_buf.buf, ln_len, 0);
                ls_sent_buf.buf[i + 7].set( (short) ( (ln_checksum >> 8) & 0xff ));
                ls_sent_buf.buf[i + 8].set( (short) (ln_checksum  & 0xff));
                // Whole frame: token, length byte, n_len + 3 counted bytes and four checksum
                // bytes, so n_len + 9, or 41 for a full chunk.
                ln_len = i + 9;


                DataOutputHelper.isp_output(DataOutputHelper.u1_array_to_byte_array_withlen(ls_sent_buf.buf,ln_len),ln_len,scaleCommunicationService,ispOutputHelper );
                get_trans_process(cisp_handler);
                // Posted with false, which sets it apart from the erase progress that Isp posts
                // with true.
                EventBus.getDefault().post(new FirmwareProgressEvent(get_trans_process(cisp_handler),false));
            }
            else {
                Log.v(TAG,"checksum no pass");
            }
        }

    }
    /*
     * 剩余进度（百分比）；位置超过文件长度时返回 0
     * */
    private int get_trans_process(CISP_handler cisp_handler){
        // Position page*256+subpage*32, the chunk's file offset, is divided by the file length,
        // which must be nonzero. For example, page 1, subpage 0 of a 1024-byte file gives 25, so
        // 75 is returned.
        int ln_position = (int)Math.floor(  (cisp_handler.mn_page  * 256+ cisp_handler.mn_subpage * IspConstants.PACKER_SIZE)  * 100/cisp_handler.mn_filelen);
        if(ln_position>=100)
            return 0;
        else {
            int ln_progress =100-ln_position;
            Log.v(TAG,"trans_process="+String.valueOf(ln_progress));
            return ln_progress;
        }
    }

    /**
     * Masks off sign extension; for example byte -1 gives 255.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }
}
