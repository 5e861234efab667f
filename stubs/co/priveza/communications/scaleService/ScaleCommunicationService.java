/*
 * Stand-in for the maker's Bluetooth link library, which can't be had here; the scale is a device.
 * It keeps every frame that the app sends, in order, for whoever plays the scale, and hands the
 * bytes that the scale's side gives it to the app's listener, as the link would deliver them.
 * It simulates no scale and answers nothing by itself.
 */
package co.priveza.communications.scaleService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ScaleCommunicationService {

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data);
    }

    private static final ScaleCommunicationService instance = new ScaleCommunicationService();
    private final BlockingQueue<byte[]> sentFrames = new LinkedBlockingQueue<byte[]>();
    private volatile OnDataReceivedListener onDataReceivedListener;

    /**
     * The one link of the app; the scale's side reaches the same one.
     */
    public static ScaleCommunicationService getInstance() {
        return instance;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener onDataReceivedListener) {
        this.onDataReceivedListener = onDataReceivedListener;
    }

    public void sendISPCmd(byte[] data) {
        sentFrames.offer(data);
    }

    /**
     * The scale's side: the next frame that the app sent, or null when none comes within the time.
     */
    public byte[] pollSentFrame(long timeoutMillis) throws InterruptedException {
        return sentFrames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The scale's side: bytes that the link delivers to the app.
     */
    public void receive(byte[] data) {
        OnDataReceivedListener listener = onDataReceivedListener;
        if (listener != null) {
            listener.onDataReceived(data);
        }
    }
}
