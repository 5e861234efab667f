/*
 * Queues outgoing update packets and, as a timer task, sends at most one per run through the scale
 * communication service. addSendingData and sendData share the instance lock, so a caller on
 * another thread can enqueue while the timer thread drains. The private resent_timer repeats Isp's
 * idle and end counting on the shared handler, but cancels this task instead of posting an event.
 */
package priveza.co.firmwareupdatepearl.firmware;

import android.util.Log;

import co.priveza.communications.scaleService.ScaleCommunicationService;

import java.util.LinkedList;
import java.util.Queue;
import java.util.TimerTask;

public class IspOutputHelper extends TimerTask {
    public static final String TAG = "IspOutputHelper";
    private ScaleCommunicationService scaleCommunicationService;
    private CISP_handler cisp_handler;
    /**
     * Packets leave in arrival order, one per timer run, so in a burst each packet waits one more
     * interval than the one ahead of it.
     */
    private Queue<byte[]> sendingQueue;

    public IspOutputHelper(ScaleCommunicationService scaleCommunicationService,CISP_handler cisp_handler)
    {
        sendingQueue = new LinkedList<byte[]>();
        this.cisp_handler=cisp_handler;
        this.scaleCommunicationService=scaleCommunicationService;
    }
    public synchronized void addSendingData(byte[] data)
    {
        if (sendingQueue!=null){
            sendingQueue.offer(data);

        }
    }
    private synchronized void sendData(){

        byte[] data = sendingQueue.poll();
        // An empty queue yields null, and that run sends nothing.
        if(data!=null){
        scaleCommunicationService.sendISPCmd(data);
        }
    }
    @Override
    public void run() {
        sendData();
    }



    /*
     * Cancels this task once the scale has stayed idle at page 0 / subpage 0
     * three times in a row.
     * */
    private void resent_timer() {
        if (cisp_handler != null) {
            cisp_handler.mn_timer++;
            if (cisp_handler.mn_timer >= 3) {
                if (cisp_handler.mn_page == 0 && cisp_handler.mn_subpage == 0) {
                    cisp_handler.mn_endcounter++;
                    if (cisp_handler.mn_endcounter == 3) {
                        cisp_handler.mn_timer = 0;
                        cisp_handler.mn_endcounter = 0;
                        Log.v(TAG, "ISP Complete!");

                        try {
                            // Cancelling stops later runs of this task only; the Timer thread
                            // itself keeps running.
                            this.cancel();
                        }
                        catch (Exception nullE){

                        }
                    }
                }
                cisp_handler.mn_timer = 0;
            }
        }

    }
}
