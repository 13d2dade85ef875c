/*
 * Exports the database to a file obtained from FilesConst under "export" and passes the result to
 * an ArchiveCallback. ArchiveCallback's onFailure takes the error code first, while the export
 * callback gives the details first, so the arguments are swapped when forwarded.
 */
package com.belretec.activity.data;

import android.os.Handler;
import android.os.Looper;

import com.belretec.activity.FilesConst;
import com.belretec.activity.R;

import java.io.File;

public class ActivityDatabaseArchiver {

	public static interface ArchiveCallback {
		public void onSuccess(File archiveFile);
		public void onFailure(int errorCode, String details);
	}

	private static final String LOG_TAG = ActivityDatabaseArchiver.class.getSimpleName();

	public static void archiveDatabase(ActivityDatabase db, String archiveDbFilename, final ArchiveCallback callback) {

		final File archiveFile = FilesConst.getAppFile("export", archiveDbFilename, true);
		// If no file could be obtained, the failure is posted to the main looper, so it arrives on
		// the main thread after archiveDatabase returns. The error code is a string resource id
		// and the details are null.
		if (archiveFile == null) {
			if (callback != null) {
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(R.string.error_unable_to_create_archiveFile, null);
					}
				});
			}
		}
		else {
			db.exportDatabase(archiveFile, new ActivityDatabase.ExportCallback() {
				@Override
				public void onSuccess(File file) {
					if (callback != null) {
						callback.onSuccess(file);
					}
				}

				@Override
				public void onFailure(String details, int errorCode) {
					if (callback != null) {
						callback.onFailure(errorCode, details);
					}
				}
			});
		}
	}
}
