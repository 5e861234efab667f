package priveza.co.firmwareupdatepearl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

public class TestHelper {

    /**
     * Runs the main looper until the condition holds: the app loads on background threads and
     * posts back to the main thread.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A frame as the scale reads and writes it: 239, the length, the bytes, then the inner sum and
     * the plain sum over them, each 16 bits, high byte first.
     */
    public static byte[] frame(int... data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) 239;
        frame[1] = (byte) data.length;
        int sum = 0;
        int isum = 0;
        for (int i = 0; i < data.length; i++) {
            frame[i + 2] = (byte) data[i];
            sum = (sum + (data[i] & 0xff)) & 0xffff;
            isum = (isum + sum) & 0xffff;
        }
        frame[data.length + 2] = (byte) (isum >> 8);
        frame[data.length + 3] = (byte) isum;
        frame[data.length + 4] = (byte) (sum >> 8);
        frame[data.length + 5] = (byte) sum;
        return frame;
    }
}
