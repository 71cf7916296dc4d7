/* Stand-in for the APK expansion downloader's client callbacks (the downloader library is not served). */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
