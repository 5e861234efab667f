/*
 * Checks that the firmware factory returns one Scale per bundled raw image, in a fixed order. It
 * also checks that each Scale's firmware file holds the same bytes as its raw resource.
 */
package priveza.co.firmwareupdatepearl.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static priveza.co.firmwareupdatepearl.TestHelper.waitUntil;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import priveza.co.firmwareupdatepearl.R;
import priveza.co.firmwareupdatepearl.firmware.version.FirmwareVersionFactory;
import priveza.co.firmwareupdatepearl.scale.Scale;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FirmwareVersionFactoryTest {

    @Test
    public void eachScaleHoldsItsCopiedImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<ArrayList<Scale>> scales = new AtomicReference<>();
        // The callback stores the list and ignores the error; the test waits because the load runs
        // in the background.
        FirmwareVersionFactory.getFirmwares((result, e) -> scales.set(result), context, true);
        waitUntil(() -> scales.get() != null);
        // These resources, in this order, match the list positions.
        int[] raws = {R.raw.pearl_20010_20210616, R.raw.p_20009_a_checksum, R.raw.p_20009_b_checksum};
        assertEquals(raws.length, scales.get().size());
        for (int i = 0; i < raws.length; i++) {
            // Comparing every byte shows that each copy is complete, not just that the file
            // exists.
            assertArrayEquals(context.getResources().openRawResource(raws[i]).readAllBytes(),
                    Files.readAllBytes(scales.get().get(i).getFirmwareFile().toPath()));
        }
    }
}
