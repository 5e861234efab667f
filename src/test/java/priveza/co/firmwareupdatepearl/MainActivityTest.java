/*
 * Drives the update screen under Robolectric against the simulated scale link in
 * ScaleCommunicationService. updateScreen starts the screen with a version index and waits for the
 * background list load to fill in the version text. One test re-picks a version through the
 * selector and checks that the two buttons open the guide and the helper. The other switches the
 * scale to update mode and checks each frame: the info frame with the image length, erase
 * progress, page replies built by reply, a request with a bad sum being ignored, and completion.
 */
package priveza.co.firmwareupdatepearl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static priveza.co.firmwareupdatepearl.TestHelper.frame;
import static priveza.co.firmwareupdatepearl.TestHelper.waitUntil;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.priveza.communications.scaleService.ScaleCommunicationService;
import priveza.co.firmwareupdatepearl.Ui.guide.ConnectAppActivity;
import priveza.co.firmwareupdatepearl.Ui.selectFirmware.SelectFirmwareActivity;
import priveza.co.firmwareupdatepearl.Ui.selectFirmware.SelectFirmwareActivityTest;
import priveza.co.firmwareupdatepearl.Ui.switchupdatemode.SwitchUpdateModeHelperActivity;
import priveza.co.firmwareupdatepearl.firmware.IspConstants;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Command ids are the ordinals of IspConstants.E_CMDID, the same values the app writes after
     * the length byte.
     */
    private static final int INFO = IspConstants.E_CMDID.CMDID_INFO.ordinal();
    private static final int REQUEST = IspConstants.E_CMDID.CMDID_PAGE_INFO.ordinal();
    private static final int SEND = IspConstants.E_CMDID.CMDID_TRANS_SEND.ordinal();

    private ActivityController<MainActivity> updateScreen(int ver) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(SelectFirmwareActivity.extra_firmware_ver, ver)).setup();
        TextView tv = main.get().findViewById(R.id.tv_firmware_ver);
        // The text is empty until the list loaded on a background thread is posted back to the
        // main thread.
        waitUntil(() -> tv.getText().length() > 0);
        return main;
    }

    @Test
    public void updateScreenRepicksVersionAndOpensGuideAndHelper() throws Exception {
        ActivityController<MainActivity> main = updateScreen(1);
        TextView ver = main.get().findViewById(R.id.tv_firmware_ver);
        assertEquals("priveza-2.0 Option A", ver.getText().toString());

        ver.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The selector is opened with the index the update screen holds.
        assertEquals(1, intent.getIntExtra(SelectFirmwareActivity.extra_firmware_ver, -1));
        ActivityController<SelectFirmwareActivity> select = Robolectric.buildActivity(SelectFirmwareActivity.class, intent).setup();
        TextView selectVer = select.get().findViewById(R.id.tv_firmware_ver);
        waitUntil(() -> selectVer.getText().toString().equals("priveza-2.0 Option A"));
        // The selector posts a FirmwareVersionEvent, which the still-registered update screen
        // handles, so its text changes without any result being returned.
        SelectFirmwareActivityTest.pick(select.get(), 2);
        select.get().findViewById(R.id.btn_next).performClick();
        assertTrue(select.get().isFinishing());
        select.destroy();
        assertEquals("priveza-2.0 Option B", ver.getText().toString());

        main.get().findViewById(R.id.btn_connect_app).performClick();
        assertEquals(ConnectAppActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.get().findViewById(R.id.btn_switch_update_mode).performClick();
        assertEquals(SwitchUpdateModeHelperActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.destroy();
    }

    @Test
    public void switchButtonSendsChosenImageAsTheScaleAsks() throws Exception {
        ScaleCommunicationService link = ScaleCommunicationService.getInstance();
        // Drains frames left by earlier tests, so the first frame polled below is this test's info
        // frame.
        while (link.pollSentFrame(0) != null) {
        }
        ActivityController<MainActivity> main = updateScreen(2);
        TextView progress = main.get().findViewById(R.id.tv_progress);
        // Index 2 is this image, the third in the factory's list.
        byte[] image = main.get().getResources().openRawResource(R.raw.p_20009_b_checksum).readAllBytes();

        main.get().findViewById(R.id.btn_switch_update_mode).performClick();
        ActivityController<SwitchUpdateModeHelperActivity> helper = Robolectric.buildActivity(SwitchUpdateModeHelperActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The helper screen shows its texts in the seven-segment font loaded from 7seg.ttf.
        Typeface sevenSegments = ((TextView) helper.get().findViewById(R.id.fu2)).getTypeface();
        assertTrue(shadowOf(sevenSegments).getFontDescription().getFamilyName().endsWith("7seg.ttf"));
        assertEquals(sevenSegments, ((TextView) helper.get().findViewById(R.id.update)).getTypeface());
        // Switching makes the update screen start the transfer, and its first frame is the info
        // frame.
        helper.get().findViewById(R.id.button_switch_isp).performClick();

        int n = image.length;
        // The image length goes out as four bytes, high byte first; frame keeps only the low 8
        // bits of each shift.
        assertArrayEquals(frame(INFO, n >> 24, n >> 16, n >> 8, n), link.pollSentFrame(2000));
        for (int i = 0; i < 5; i++) {
            // Each ',' is fed on its own; the screen is expected to show "Erasing 2%" after five
            // of them.
            link.receive(new byte[]{','});
        }
        assertEquals("Erasing 2%", progress.getText().toString());

        // 365 bytes: page 1, subpage 3 is the last, shorter chunk, at byte 352 of 365.
        link.receive(frame(REQUEST, 1, 3));
        assertArrayEquals(reply(1, 3, image), link.pollSentFrame(2000));
        assertEquals("Updating 4%", progress.getText().toString());
        byte[] badSum = frame(REQUEST, 1, 2);
        // Raising the low byte of the plain sum breaks the check, so the app must send nothing
        // back within 300 ms.
        badSum[badSum.length - 1]++;
        link.receive(badSum);
        assertNull(link.pollSentFrame(300));
        link.receive(frame(REQUEST, 0, 0));
        assertArrayEquals(reply(0, 0, image), link.pollSentFrame(2000));
        // The reply to page 0, subpage 0 takes the progress to 100%.
        assertEquals("Updating 100%", progress.getText().toString());

        // Completion is reported later than the last reply, so the test waits for it.
        waitUntil(() -> progress.getText().toString().equals("Update complete"));
        helper.destroy();
        main.destroy();
    }

    /**
     * Builds the expected answer to a page request: the send command, page, subpage, then the
     * image bytes from offset page * 256 + subpage * PACKER_SIZE. Math.min clips the last chunk;
     * for example, offset 352 of a 365-byte image leaves 13 bytes.
     */
    static byte[] reply(int page, int subpage, byte[] image) {
        int offset = page * 256 + subpage * IspConstants.PACKER_SIZE;
        byte[] chunk = Arrays.copyOfRange(image, offset, Math.min(image.length, offset + IspConstants.PACKER_SIZE));
        int[] data = new int[chunk.length + 3];
        data[0] = SEND;
        data[1] = page;
        data[2] = subpage;
        for (int i = 0; i < chunk.length; i++) {
            // Image bytes are signed, but frame writes them back as bytes and sums them masked to
            // 0xff, so a negative value gives the same frame.
            data[i + 3] = chunk[i];
        }
        return frame(data);
    }
}
