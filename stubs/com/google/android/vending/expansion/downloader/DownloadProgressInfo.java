/* Stand-in for the APK expansion downloader's progress report (the downloader library is not served). */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		this.mOverallTotal = overallTotal;
		this.mOverallProgress = overallProgress;
		this.mTimeRemaining = timeRemaining;
		this.mCurrentSpeed = currentSpeed;
	}
}
