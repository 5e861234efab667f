/*
 * Gathers the transfer constants: a 32-byte chunk size, command ids whose ordinals are written
 * into packets, the order of the update stages, and the states of the receive parser, all compared
 * by ordinal.
 */
package priveza.co.firmwareupdatepearl.firmware;

public class IspConstants {

    public static final int MAX_PAGE =  7;
    public static final int PACKER_SIZE=32;

    public  enum E_CMDID {
        CMDID_INFO,
        CMDID_PAGE_INFO,
        CMDID_TRANS_ERROR,
        CMDID_TRANS_SEND,
        CMDID_TRANS_OK,
        CMDID_TRANS_BACK,
        CMDID_TRANS_END
    }
    enum EISP_STEP {
        e_sent_info,
        e_erase_page,
        e_trans_page,
        e_trans_done };
    enum EPARSE_STEP {
        STEP_TOKEN,
        STEP_LEN,
        STEP_DATA,
        STEP_ISUM1,
        STEP_ISUM2,
        STEP_SUM1,
        STEP_SUM2,
        STEP_ERROR };

}
