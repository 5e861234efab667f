package priveza.co.firmwareupdatepearl.firmware.RawFile;

import priveza.co.firmwareupdatepearl.common.CommLogger;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled raw firmware image into the app's external files directory, under the
 * resource's entry name, so that it can be read as a File.
 */
public class RawFileHelper {
    public static final String TAG = "RawFileHelper";
    private Context context;

    public RawFileHelper(Context context) {
        this.context = context;
    }

    public void copy_to_external(int id) {
        try (InputStream in = context.getResources().openRawResource(id);
             OutputStream out = new FileOutputStream(getCopiedFile(id))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            CommLogger.loge(TAG, "copy_to_external failed: " + e.getMessage());
        }
    }

    public File getCopiedFile(int id) {
        return new File(context.getExternalFilesDir(null), context.getResources().getResourceEntryName(id));
    }
}
