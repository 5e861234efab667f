/*
 * Robolectric tests of Isp in which the test plays the scale, reading the frames that Isp sends
 * through the shared link and pushing reply bytes into parse_input one at a time. start_transfer
 * must fail and send nothing when the image file is absent. When the file exists, it sends a frame
 * and moves the scale to ISPRemovingState, after which only well-formed requests get a reply.
 */
package priveza.co.firmwareupdatepearl.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static priveza.co.firmwareupdatepearl.TestHelper.frame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import co.priveza.communications.scaleService.ScaleCommunicationService;
import priveza.co.firmwareupdatepearl.scale.Scale;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IspTest {

    /**
     * The link is a process-wide singleton whose queue keeps frames from earlier tests, so each
     * test drains it first.
     */
    private final ScaleCommunicationService link = ScaleCommunicationService.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Byte-at-a-time delivery makes the parser assemble frames across calls.
     */
    private void feed(Isp isp, byte[] bytes) throws Exception {
        for (byte b : bytes) {
            isp.parse_input(b);
        }
    }

    @Test
    public void missingFileFailsTheStartWithNothingSent() throws Exception {
        while (link.pollSentFrame(0) != null) {
        }
        Scale scale = new Scale(2, 0, "", new File(context.getFilesDir(), "missing"), 1);
        assertFalse(new Isp(scale, link, context).start_transfer());
        // The 300 ms wait gives any late send time to appear before concluding none was made.
        assertNull(link.pollSentFrame(300));
    }

    @Test
    public void onlyWholeRequestsWithBothSumsRightAreAnswered() throws Exception {
        while (link.pollSentFrame(0) != null) {
        }
        File file = new File(context.getFilesDir(), "image");
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            // Values 200 to 239 mark each byte's offset, and those above 127 wrap to negative
            // bytes.
            image[i] = (byte) (200 + i);
        }
        Files.write(file.toPath(), image);
        Scale scale = new Scale(2, 0, "", file, 1);
        Isp isp = new Isp(scale, link, context);
        assertTrue(isp.start_transfer());
        // Consuming the start frame leaves later polls to see only replies.
        assertNotNull(link.pollSentFrame(2000));
        assertEquals(Scale.ISPStates.ISPRemovingState.ordinal(), scale.getISPState());

        // A frame of length 0 is dropped, and so is a request whose inner sum is off.
        feed(isp, new byte[]{(byte) 239, 0});
        byte[] badInnerSum = frame(1, 0, 1);
        badInnerSum[6]++;
        // Raising one byte and lowering another keeps a plain sum over both unchanged, so only the
        // inner sum fails.
        badInnerSum[8]--;
        feed(isp, badInnerSum);
        assertNull(link.pollSentFrame(300));

        // Noise before the token is skipped; page 0, subpage 1 is the last 8 bytes.
        feed(isp, new byte[]{7});
        feed(isp, frame(1, 0, 1));
        int[] reply = new int[11];
        reply[0] = IspConstants.E_CMDID.CMDID_TRANS_SEND.ordinal();
        reply[2] = 1;
        for (int i = 0; i < 8; i++) {
            // The last 8 bytes of the 40 are offsets 32 to 39.
            reply[i + 3] = image[32 + i];
        }
        assertArrayEquals(frame(reply), link.pollSentFrame(2000));
    }
}
