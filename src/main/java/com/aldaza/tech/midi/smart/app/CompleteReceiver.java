/*
 * Reacts to a finished download by turning its id into a content URI and starting the system
 * installer for that file as an apk.
 */
package com.aldaza.tech.midi.smart.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receives DownloadManager.ACTION_DOWNLOAD_COMPLETE and hands the downloaded apk to the package
 * installer.
 */
public class CompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is missing, -1 is used as the id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// null when the download failed
		Uri uri = downloadManager.getUriForDownloadedFile(id);
		if (uri != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			// A receiver's context is not an activity, so a new task is needed, and the read grant
			// lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
