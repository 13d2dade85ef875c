/*
 * Runs firmware work on the IntentService worker thread, which handles queued intents one at a
 * time. FirmwareManager sends it ACTION_UPDATE from isVersionInfoAvailable and requestUpdates, and
 * ACTION_DOWNLOAD once for each firmware file missing locally. Updates go to the manager
 * singleton's backgroundUpdate; downloads fetch a URI and write the bytes to a given path.
 */
package com.belretec.activity.firmware;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.belretec.utility.io.FileUtilities;
import com.belretec.utility.network.WebReader;

import java.io.File;
import java.io.IOException;

public class FirmwareRetrieveService extends IntentService {

    public static final String ACTION_UPDATE = "com.belretec.activity.firmware.FirmwareRetrieveService.ACTION_UPDATE";
    public static final String ACTION_DOWNLOAD = "com.belretec.activity.firmware.FirmwareRetrieveService.ACTION_DOWNLOAD";

    public static final String EXTRA_SOURCE_URI = "com.belretec.activity.firmware.FirmwareRetrieveService.EXTRA_SOURCE_URI";
    public static final String EXTRA_DESTINATION_PATH = "com.belretec.activity.firmware.FirmwareRetrieveService.EXTRA_DESTINATION_PATH";
    public static final String EXTRA_FORCE = "com.belretec.activity.firmware.FirmwareRetrieveService.EXTRA_FORCE";

    private static final String LOG_TAG = FirmwareRetrieveService.class.getSimpleName();

    public FirmwareRetrieveService() {
        super("Firmware Retriever");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Actions other than the two constants fall through and are ignored.
        switch (intent.getAction()) {
            case ACTION_UPDATE :
                // The service itself is a valid Context, so this call can create the singleton if
                // the app has not yet done so.
                FirmwareManager manager = FirmwareManager.getInstance(this);
                // A missing extra reads as false, so isVersionInfoAvailable requests respect the
                // minimum check interval, while requestUpdates sets true to force a refresh.
                boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);
                manager.backgroundUpdate(force);
                return;

            case ACTION_DOWNLOAD :
                String source = intent.getStringExtra(EXTRA_SOURCE_URI);
                String dest = intent.getStringExtra(EXTRA_DESTINATION_PATH);
                Log.i(LOG_TAG, "DOWNLOAD, source=" + source + "  dest=" + dest);
                downloadFile(source, dest);
                return;
        }
    }

    private void downloadFile(String source, String destPath) {
        try {
            File dest = new File(destPath);
            // The model subdirectory may not exist yet, so it is created before writing.
            ensureDir(dest.getParentFile());

            WebReader reader = WebReader.createInstance(null, null);
            byte[] data = reader.loadWebFile(source);
            Log.i(LOG_TAG, "File loaded, source=" + source + " Len=" + data.length);
            FileUtilities.writeFile(dest, data);
            if (destPath.startsWith(Environment.getExternalStorageDirectory().getPath()))
                FileUtilities.haveFileScanned(this, dest);
        } catch (IOException ex) {
            // Failures are only logged; a later update reschedules the download because the
            // destination file still does not exist.
            Log.e(LOG_TAG,  "Error during file download: " + ex.getMessage());
        }
    }

    private void ensureDir(File dir) throws IOException {
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory: " + dir.getPath());
        }
    }
}
